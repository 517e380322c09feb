/*
 * Opens the chat photo preview on three single-colour PNG files and checks the starting page and
 * paging by reading back the colour each page shows. The plain Application from Config means the
 * host app's startup does not run, so the image loader is initialised here before each test.
 * Native graphics mode gives bitmaps real pixels, so the centre pixel of a loaded picture is its
 * colour. shownColor pumps the main looper and polls until the loader has set a bitmap on the page
 * with the wanted tag.
 */
package com.syvero.toon.message.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solvotec.im.process.chat.ChatMessageBean;
import com.syvero.toon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPhotoPreviewActivityTest {
    /**
     * The order red, green, blue fixes the colour that each position must show.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initImageLoader() {
        // the host app initialises the image loader at start
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    private ChatMessageBean photo(int color) throws IOException {
        // A 40 by 30 bitmap filled with one colour, so every pixel, including the centre read
        // later, has that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The colour in hex in the name gives each photo its own file.
        File file = new File(app.getCacheDir(), "photo_" + Integer.toHexString(color) + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new ChatMessageBean(3, new ChatMessageBean.ImageBean(file.getAbsolutePath(), null), null);
    }

    /** The colour of the picture on the page at position, once the image loader has shown it. */
    private static int shownColor(ViewPager pager, int position) throws InterruptedException {
        // Allows up to 10 seconds, because the loader decodes on its own threads and posts the
        // result to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running the queued main-looper tasks lets the loader's display step set the
            // drawable.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ViewGroup page = (ViewGroup) pager.getChildAt(i);
                // Pages are matched by a tag equal to their position, not by child index.
                if (!Integer.valueOf(position).equals(page.getTag())) {
                    continue;
                }
                // The ImageView is the first child of the page's first child; a drawable that is
                // not a BitmapDrawable keeps the loop waiting.
                ImageView imageView = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // For the 40 by 30 source the centre is (20, 15); even if scaled, the uniform
                    // fill makes any pixel the photo's colour.
                    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("page " + position + " shows no picture");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void opensAtTheGivenPhotoAndPagesThroughTheOthers() throws Exception {
        ArrayList<ChatMessageBean> photos = new ArrayList<>();
        for (int color : COLORS) {
            photos.add(photo(color));
        }
        Intent intent = new Intent(app, ChatPhotoPreviewActivity.class)
                .putExtra(ChatPhotoPreviewActivity.INTENT_DATA, photos)
                .putExtra(ChatPhotoPreviewActivity.INTENT_CURRENT_INDEX, 1);
        // setup takes the activity through create, start and resume, so the pager has its adapter
        // and pages before the checks.
        ChatPhotoPreviewActivity activity = Robolectric.buildActivity(ChatPhotoPreviewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);

        assertEquals(3, pager.getAdapter().getCount());
        // INTENT_CURRENT_INDEX of 1 opens on the second photo, the green one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.GREEN, shownColor(pager, 1));

        // shownColor waits until the newly current page has loaded its picture.
        pager.setCurrentItem(2);
        assertEquals(Color.BLUE, shownColor(pager, 2));
        pager.setCurrentItem(0);
        assertEquals(Color.RED, shownColor(pager, 0));
    }
}
