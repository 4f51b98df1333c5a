/*
 * Adds the name and number it was given to the device contacts after the write-contacts permission
 * is granted. initView reads both values from the "result" bundle and shows them. The add button
 * asks PermissionUtils for the permission. Both the immediate answer and the one returned through
 * onRequestPermissionsResult reach the same callback, which runs insertContact on grant or shows a
 * hint on denial.
 */
package com.bramebex.gridsplus.activity.my;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.utils.PermissionUtils;

import java.util.ArrayList;

/**
 * Puts a name and a phone number (extra "result" = Bundle{name, phone}) into the phone's contacts.
 */
public class AddToContactsActivity extends BaseActivity {

    /**
     * Set once in initView and read later by insertContact.
     */
    private String name;
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_contacts;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        // The caller must supply this bundle; the next lines dereference it directly.
        Bundle bundle = getIntent().getBundleExtra("result");
        name = bundle.getString("name");
        phone = bundle.getString("phone");
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_phone_number)).setText(phone);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestPermission(AddToContactsActivity.this, PermissionUtils.CODE_WRITE_CONTACTS, permissionCallback);
            }
        });
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("添加至联系人");
    }

    /** One raw contact with its name and mobile number, in one batch. */
    private void insertContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name create a device-local raw contact that belongs to no sync
        // account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        // The number is stored as a mobile number, per TYPE_MOBILE below.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            // All three inserts are applied in one call; any failure throws, the catch shows a
            // toast, and the screen stays open for another try.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(this, "已添加至联系人", Toast.LENGTH_SHORT).show();
            // The screen closes only after a successful insert.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "添加联系人失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A field created with the activity, so the request and the later permission result use the
     * same callback object.
     */
    private final PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            insertContact();
        }

        @Override
        public void onPermissionDenied(int requestCode) {
            Toast.makeText(AddToContactsActivity.this, R.string.permission_denied_hint, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system's answer on to PermissionUtils, which then calls permissionCallback.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }
}
