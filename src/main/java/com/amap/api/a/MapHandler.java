/*
 * Dispatches messages for the owning b instance by their what code, calling listener fields and
 * methods on that owner. Null messages, and codes with no case, are ignored. Code 16 composites
 * extra layers onto a copy of the bitmap in message.obj, passes it to owner.ai.onMapScreenShot and
 * then clears ai. Code 17 calls owner.a and K.onFinish, and resets the owner's G and H flags
 * around that call. All state lives in the owner; this handler keeps only the reference to it.
 */
package com.amap.api.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.maps2d.model.CameraPosition;
import com.autonavi.amap.mapcore2d.IPoint;

class MapHandler extends Handler {
    /**
     * Owner whose fields and methods every case reads or calls; it is set once in the constructor.
     */
    final b owner;

    MapHandler(b map) {
        this.owner = map;
    }

    public void handleMessage(Message message) {
        if (message != null) {
            Bitmap screenshot;
            switch (message.what) {
                case 2:
                    Toast.makeText(this.owner.l_3, k.b, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    if (this.owner.I != null) {
                        // Tilt and bearing of the new CameraPosition are fixed at 0; the other two
                        // values come from owner.O() and owner.f().
                        this.owner.I.onCameraChange(new CameraPosition(this.owner.O(), this.owner.f(), 0.0f, 0.0f));
                    }
                    break;
                case 11:
                    if (this.owner.ae != null) {
                        this.owner.ae.onMapLoaded();
                    }
                    break;
                case 13:
                    if (this.owner.J != null && this.owner.J.g()) {
                        // Only an h() value of 2 builds an update; any other value does nothing.
                        switch (this.owner.J.h()) {
                            case 2:
                                t update = t.a(new IPoint(this.owner.J.b(), this.owner.J.c()), this.owner.J.d(), this.owner.J.e(), this.owner.J.f());
                                // When J.a() is true, the update's o flag is set before it is
                                // handed to owner.d.a.
                                if (this.owner.J.a()) {
                                    update.o = true;
                                }
                                this.owner.d.a(update);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 15:
                    this.owner.N();
                    break;
                case 16:
                    try {
                        // If copying the bitmap from message.obj throws, screenshot stays null and
                        // the else branch below sends null to the listener.
                        screenshot = Bitmap.createBitmap((Bitmap) message.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        screenshot = null;
                    }
                    if (screenshot != null) {
                        Canvas canvas = new Canvas(screenshot);
                        if (this.owner.B != null) {
                            this.owner.B.onDraw(canvas);
                        }
                        // P's drawing cache is drawn only when both P and S are set, and it is
                        // placed at P's left and top.
                        if (!(this.owner.P == null || this.owner.S == null)) {
                            Bitmap drawingCache = this.owner.P.getDrawingCache(true);
                            if (drawingCache != null) {
                                canvas.drawBitmap(drawingCache, this.owner.P.getLeft(), this.owner.P.getTop(), new Paint());
                            }
                        }
                        if (this.owner.ai != null) {
                            this.owner.ai.onMapScreenShot(screenshot);
                        }
                    } else if (this.owner.ai != null) {
                        this.owner.ai.onMapScreenShot(null);
                    }
                    // This runs on both branches, and clearing ai means a listener is called for
                    // one capture only.
                    this.owner.destroyDrawingCache();
                    this.owner.ai = null;
                    break;
                case 17:
                    if (this.owner.I != null) {
                        this.owner.a(true, this.owner.Y());
                    }
                    if (this.owner.K != null) {
                        // G is true only while K.onFinish runs.
                        this.owner.G = true;
                        this.owner.K.onFinish();
                        this.owner.G = false;
                    }
                    // If H is set, K is kept and H is reset to false; otherwise K is cleared.
                    if (!this.owner.H) {
                        this.owner.K = null;
                        break;
                    }
                    this.owner.H = false;
                    break;
            }
        }
    }
}
