import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.norrolio.stubserver.StubServer;
import com.norrolio.testamcatlib.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: Robolectric stands in for the phone. Through AppHost it
 * starts the stand-in backend (unless amcat.backend.url already names one), launches the
 * manifest's launcher activity and follows every screen the app itself starts, printing what each
 * shows and saving a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = System.getProperty("amcat.backend.url") == null ? AppHost.startBackend() : null;
        System.out.println("backend: " + System.getProperty("amcat.backend.url"));
        File dir = new File("target/start");
        dir.mkdirs();
        Intent intent = AppHost.boot();
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = AppHost.open(intent);
            // Let the screen run for up to 5 s of app time, waiting for the backend's replies.
            intent = AppHost.nextScreen(activity, 5000);
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + activity.getClass().getName());
            dump(root, "  ");
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
            try (FileOutputStream os = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  saved " + png.getPath());
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
            if (t.getText().length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + id + ": " + t.getText());
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + id + " (empty, hint): " + t.getHint());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }
}
