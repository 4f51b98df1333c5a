package in.srain.cube.views.ptr.indicator;

import android.graphics.PointF;

/**
 * Position for scrolling
 *
 */
public class PtrIndicator {

    /**
     * header height
     */
    private int h;
    /**
     * footer height
     */
    private int i;

    /**
     * previous position.
     */
    private int g = 0;
    /**
     * current position.
     */
    private int f = 0;
    /**
     * Scaled Header Height, using in pull to refresh state change
     */
    protected int a = 0;
    /**
     * Scaled Footer Height
     */
    protected int b = 0;
    /**
     * last touch point
     */
    private PointF c = new PointF();
    /**
     * last offset
     */
    private float d;
    private float e;
    /**
     * position when pressed
     */
    private int j = 0;
    /**
     * is under touch
     */
    private boolean n = false;
    /**
     * enable pull to refresh
     */
    private boolean k = true;
    /**
     * The position Ratio where to refresh
     */
    private float l = 1.2f;

    /**
     * resistance applied to vertical moves
     */
    private float m = 3.0f;
    /**
     * refresh height override, negative when unset
     */
    private int o = -1;

    /**
     * saved position
     */
    private int p = 0;

    public boolean a() {
        return k;
    }

    public void a(boolean enabled) {
        k = enabled;
    }

    public boolean b() {
        return n;
    }

    public float c() {
        return m;
    }

    public void a(float resistance) {
        m = resistance;
    }

    public void d() {
        n = false;
    }

    public void e() {
        p = f;
    }

    public boolean f() {
        return f >= p;
    }

    protected void a(float x, float y, float offsetX, float offsetY) {
        offsetY = offsetY / m;
        c(offsetX, offsetY);
    }

    public void b(float ratio) {
        l = ratio;
        a = (int) (h * l);
        b = (int) (i * l);
    }

    public float g() {
        return l;
    }

    public int h() {
        return a;
    }

    public void a(int height) {
        l = h * 1.0f / height;
        a = height;
        b = height;
    }

    public void a(float x, float y) {
        n = true;
        j = f;
        c.set(x, y);
    }

    public final void b(float x, float y) {
        float offsetX = x - c.x;
        float offsetY = y - c.y;
        a(x, y, offsetX, offsetY);
        c.set(x, y);
    }

    protected void c(float x, float y) {
        d = x;
        e = y;
    }

    public float i() {
        return d;
    }

    public float j() {
        return e;
    }

    public int k() {
        return g;
    }

    public int l() {
        return f;
    }

    public final void b(int current) {
        g = f;
        f = current;
        a(current, g);
    }

    protected void a(int current, int last) {

    }

    public void c(int height) {
        h = height;
        m();
    }

    public void d(int height) {
        i = height;
        m();
    }

    protected void m() {
        a = (int) (l * h);
        b = (int) (l * i);
    }

    public void a(PtrIndicator other) {
        f = other.f;
        g = other.g;
        h = other.h;
    }

    public boolean n() {
        return f > 0;
    }

    public boolean o() {
        return g == 0 && n();
    }

    public boolean p() {
        return g != 0 && s();
    }

    public boolean q() {
        return f >= h();
    }

    public boolean r() {
        return f != j;
    }

    public boolean s() {
        return f == 0;
    }

    public boolean t() {
        return (g < h()) && (f >= h());
    }

    public boolean u() {
        return g < h && f >= h;
    }

    public boolean v() {
        return f > w();
    }

    public void e(int pos) {
        o = pos;
    }

    public int w() {
        return o >= 0 ? o : h;
    }

    public boolean f(int position) {
        return f == position;
    }

    public boolean g(int pos) {
        return pos < 0;
    }

    public float x() {
        if (h == 0) return 0f;
        return f * 1f / h;
    }
}
