package core.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import utils.MainScreen;

/**
 * The start command (README.md), not a test: starts core.main.MainActivity through core.MyArea under Robolectric, as
 * a launcher does, with the local servers up; lets it settle; writes a PNG of the window and prints the texts of the
 * shown views. -Dstart.link=URL starts it with a VIEW link, -Dstart.text=TEXT with shared text; -Dstart.png=FILE
 * names the picture (target/start.png), -Dstart.seconds=N how long it settles (8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try (LocalServers servers = LocalServers.start()) {
            Intent intent = MainScreen.launcher();
            String link = System.getProperty("start.link");
            String text = System.getProperty("start.text");
            if (link != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(),
                        MainActivity.class);
            } else if (text != null) {
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                        .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            }
            MainActivity activity = MainScreen.open(intent);
            MainScreen.settle(1000L * Integer.getInteger("start.seconds", 8));

            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen: " + png);
            for (String shown : MainScreen.shownTexts(window)) System.out.println("  " + shown.replace('\n', ' '));
        }
    }
}
