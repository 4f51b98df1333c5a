// Stands for CircularAvatar's cn.kongnannan.circularavatar.JoinBitmaps: one group picture made of
// the member avatars, each cut round and laid out in rows centred in a width x height bitmap.
package cn.kongnannan.circularavatar;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

public class JoinBitmaps {

    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        List<Bitmap> avatars = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) avatars.add(bitmap);
        }
        int n = avatars.size();
        if (n == 0) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int columns = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + columns - 1) / columns;
        float cell = Math.min(width / (float) columns, height / (float) rows);
        float gap = n == 1 ? 0 : cell * 0.05f;
        float top = (height - rows * cell) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            // The first row takes what the full rows leave over, so it may be shorter.
            int inRow = row == 0 ? n - (rows - 1) * columns : columns;
            float left = (width - inRow * cell) / 2;
            for (int col = 0; col < inRow; col++) {
                drawCircle(canvas, avatars.get(index++), left + col * cell + gap, top + row * cell + gap, cell - 2 * gap);
            }
        }
        return result;
    }

    private static void drawCircle(Canvas canvas, Bitmap bitmap, float x, float y, float size) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(x - (bitmap.getWidth() * scale - size) / 2, y - (bitmap.getHeight() * scale - size) / 2);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(x + size / 2, y + size / 2, size / 2, paint);
    }
}
