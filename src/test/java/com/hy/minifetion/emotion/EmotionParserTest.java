/*
 * Checks that EmotionParser draws bracketed emotion symbols as ImageSpans only for packs whose APK
 * files are in its emotion directory when reload() runs. install copies a pack's APK from the
 * stubs folder into that directory. The test installs two packs plus a stray file, reloads, and
 * checks the providers and spans. It then deletes one pack and reloads again.
 */
package com.hy.minifetion.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmotionParserTest {

    /**
     * Copies stubs/imserver/emotions/<pack>.apk into the emotion directory, replacing any earlier
     * copy, and returns the copy so a test can delete it to remove the pack.
     */
    static File install(Application app, String pack) throws Exception {
        File dest = new File(EmotionParser.getEmotionDir(app), pack + ".apk");
        Files.copy(new File("stubs/imserver/emotions/" + pack + ".apk").toPath(), dest.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }

    @Test
    public void installedPacksRenderTheirSymbolsAsImagesUntilRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmotionParser parser = EmotionParser.getInstance(app);
        assertEquals("a[微笑]", parser.parse("a[微笑]"));
        File animals = install(app, "animals");
        install(app, "faces");
        // An empty file with an upper-case extension; the count of two providers after reload
        // shows it adds no pack.
        new File(EmotionParser.getEmotionDir(app), "notes.APK").createNewFile();
        parser.reload();

        // both packs, by id, with the label, version and emotions their APKs give
        assertEquals(2, parser.getProviders().size());
        EmotionProvider faces = (EmotionProvider) parser.getProviders().get(0);
        assertEquals(1, faces.getId());
        assertEquals(1, faces.getVersion());
        assertEquals("表情", faces.getLabel().toString());
        assertEquals(3, faces.getEmotions().size());
        assertSame(parser.getProvider(2), parser.getProviders().get(1));

        // "hi" takes offsets 0 and 1, so [微笑] spans 2 to 6 and [小猫] spans 6 to 10. "[生气" has no
        // closing bracket and stays text. The 30 sets each drawable's width.
        Spanned text = (Spanned) parser.parse("hi[微笑][小猫] [生气", 30);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(10, text.getSpanEnd(spans[1]));
        assertEquals(30, spans[0].getDrawable().getBounds().width());
        assertNull(parser.parse(null, 30));

        animals.delete();
        parser.reload();
        assertEquals(1, parser.getProviders().size());
        assertEquals("[小猫]", parser.parse("[小猫]").toString());
        assertEquals(1, ((Spanned) parser.parse("[小猫][大哭]")).getSpans(0, 8, ImageSpan.class).length);
    }
}
