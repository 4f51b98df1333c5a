// Stands for RichText 1.x (com.zzhoujay.richtext.RichText): shows HTML in a TextView, images
// loaded with Glide (placeholder while loading, error image on failure), sizes adjustable through
// ImageFixCallback, image taps reported to OnImageClickListener.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike RichText, this stub takes no OnURLClickListener: there is no urlClick setter, so link
 * taps always get LinkMovementMethod's default handling instead of reaching a listener first.
 */
public class RichText {
    private final String html;
    private boolean autoFix = true;
    private boolean async;
    private int placeHolder;
    private int error;
    private OnImageClickListener imageClick;
    private ImageFixCallback fix;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText autoFix(boolean autoFix) {
        this.autoFix = autoFix;
        return this;
    }

    public RichText async(boolean async) {
        this.async = async;
        return this;
    }

    public RichText placeHolder(int resId) {
        this.placeHolder = resId;
        return this;
    }

    public RichText error(int resId) {
        this.error = resId;
        return this;
    }

    public RichText imageClick(OnImageClickListener listener) {
        this.imageClick = listener;
        return this;
    }

    public RichText fix(ImageFixCallback callback) {
        this.fix = callback;
        return this;
    }

    public void into(final TextView textView) {
        if (!async) {
            show(textView);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                show(textView);
            }
        });
    }

    private void show(final TextView textView) {
        final List<String> urls = new ArrayList<>();
        final List<ImageHolder> holders = new ArrayList<>();
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                ImageHolder holder = new ImageHolder(source, urls.size());
                urls.add(source);
                holders.add(holder);
                return load(textView, holder);
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (ImageSpan span : images) {
            final String src = span.getSource();
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (imageClick != null) {
                        imageClick.imageClicked(urls, urls.indexOf(src));
                    }
                }
            };
            text.setSpan(click, text.getSpanStart(span), text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }

    private Drawable load(final TextView textView, final ImageHolder holder) {
        Context context = textView.getContext();
        final HolderDrawable drawable = new HolderDrawable();
        if (placeHolder != 0) {
            Drawable place = context.getResources().getDrawable(placeHolder);
            holder.setWidth(place.getIntrinsicWidth());
            holder.setHeight(place.getIntrinsicHeight());
            holder.setAutoFix(false);
            if (fix != null) fix.onFix(holder, false);
            drawable.set(place, size(textView, holder));
        }
        final Context ctx = context;
        Glide.with(context).load(holder.getSrc()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                holder.setWidth(bitmap.getWidth());
                holder.setHeight(bitmap.getHeight());
                holder.setAutoFix(autoFix);
                if (fix != null) fix.onFix(holder, true);
                drawable.set(new BitmapDrawable(ctx.getResources(), bitmap), size(textView, holder));
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (error == 0) return;
                Drawable err = ctx.getResources().getDrawable(error);
                drawable.set(err, new int[]{err.getIntrinsicWidth(), err.getIntrinsicHeight()});
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }

    /** The holder's size, widened to the text's width (keeping the ratio) when autoFix is on. */
    private static int[] size(TextView textView, ImageHolder holder) {
        int w = holder.getWidth(), h = holder.getHeight();
        int max = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (holder.isAutoFix() && max > 0 && w > 0) {
            h = (int) ((long) h * max / w);
            w = max;
        }
        return new int[]{Math.max(w, 0), Math.max(h, 0)};
    }

    /** The drawable Html puts in the text; its content is swapped when the image arrives. */
    private static class HolderDrawable extends Drawable {
        private Drawable inner;

        void set(Drawable drawable, int[] size) {
            inner = drawable;
            drawable.setBounds(0, 0, size[0], size[1]);
            setBounds(0, 0, size[0], size[1]);
        }

        @Override
        public void draw(Canvas canvas) {
            if (inner != null) inner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
