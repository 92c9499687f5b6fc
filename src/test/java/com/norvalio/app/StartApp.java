package com.norvalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// The README's start command (./run), not a test (its name keeps it out of `mvn test`): the app
// started as the phone's launcher starts it, against the stand-in question site; it prints what the
// welcome screen shows and saves a picture of it to target/start-screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        // Both must be in place: the saved opening text and the downloaded questions.
        waitUntil(() -> app().getSharedPreferences("TzavRishonSettings", 0).contains("openingText")
                && MainActivity.qObjectArray.size() > 0);
        // The splash screen hides only after these seconds, so the picture shows the welcome
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        System.out.println("questions loaded: " + MainActivity.qObjectArray.size());
        for (int id : new int[] {R.id.welcomeText, R.id.bodyText, R.id.continueTxt}) {
            System.out.println("screen: " + ((TextView) main.findViewById(id)).getText());
        }
        View screen = main.getWindow().getDecorView();
        // The size comes from the screen's layout; a width or height of zero makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/start-screen.png");
    }
}
