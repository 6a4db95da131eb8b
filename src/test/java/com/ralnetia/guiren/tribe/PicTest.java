/*
 * Tests the picture screens with Robolectric's native graphics, so real JPEGs can be written and
 * decoded. It covers the viewer's pages and saving, photo selection from a fixed MediaStore, the
 * preview and the compressed copies it returns, and the local cache of folder covers. jpeg writes
 * a solid-colour image into the cache dir and returns its path. holderOf reads a private field of
 * a pager page's holder by reflection, and save taps save and reads back the written file. Tests
 * poll with await wherever loading is asynchronous.
 */
package com.ralnetia.guiren.tribe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.pic.ImageItem;
import com.ralnetia.guiren.ui.pic.LocalPicCacheHelper;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.PreviewPhotoActivity;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;
import com.ralnetia.guiren.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pictures: the viewer, choosing photos of the gallery by folder, their preview, and the
 * compressed copies sent for upload.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicTest extends AppTestBase {

	/**
	 * Writes a w by h image of one colour as a quality-90 JPEG under the cache dir in the folder
	 * named dir, creating the folder first. The same name in different folders gives different
	 * files.
	 */
	public static String jpeg(String dir, String name, int w, int h, int color) throws Exception {
		File f = new File(DamiApp.getInstance().getCacheDir(), dir + "/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	/**
	 * Each page keeps its holder under the temp_tag tag. The field is looked up by name and made
	 * accessible, so a renamed field throws NoSuchFieldException.
	 */
	static Object holderOf(View page, String field) throws Exception {
		Object holder = page.getTag(R.id.temp_tag);
		Field f = holder.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(holder);
	}

	@Test
	public void viewerPagesIndexAndRemoteAddresses() throws Exception {
		// There are three items: one with only a local path, one with an https address and one
		// with an http address.
		ImageItem a = new ImageItem("/sdcard/a.jpg", null);
		ImageItem b = new ImageItem(null, "https://127.0.0.1:1/b_l");
		ImageItem c = new ImageItem(null, "http://127.0.0.1:1/c_l");
		// Start index 2 is the last of three, so the counter reads 3/3.
		Intent intent = ShowImagesActivity.getIntent(DamiApp.getInstance(), Arrays.asList(a, b, c), 2);
		ShowImagesActivity viewer = Robolectric.buildActivity(ShowImagesActivity.class, intent).setup().get();
		assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_pic_index)).getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		await(() -> pager.getChildCount() == 3);
		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++)
			uris.add((String) holderOf(pager.getChildAt(i), "imageUri"));
		// a local path is a file, both http and https addresses stay remote
		assertTrue(uris.toString(), uris.contains("file:///sdcard/a.jpg"));
		assertTrue(uris.toString(), uris.contains("https://127.0.0.1:1/b_l"));
		assertTrue(uris.toString(), uris.contains("http://127.0.0.1:1/c_l"));

		// The two-path form shows a single picture, so the page counter is hidden.
		ShowImagesActivity one = Robolectric.buildActivity(ShowImagesActivity.class,
				ShowImagesActivity.getIntent(DamiApp.getInstance(), "/sdcard/s.jpg", "/sdcard/l.jpg")).setup().get();
		assertEquals(View.GONE, one.findViewById(R.id.tv_pic_index).getVisibility());
	}

	/** Save on the viewer: the bytes of the file it wrote, which lies in the download folder. */
	public static byte[] save(ShowImagesActivity viewer) throws Exception {
		// The toast is the has_save_to_address text followed by the saved path. The path is cut
		// out after that prefix and must lie under DOWNLOAD_DIR.
		String prefix = viewer.getString(R.string.has_save_to_address);
		viewer.findViewById(R.id.tv_save_pic).performClick();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
		String path = ShadowToast.getTextOfLatestToast().substring(prefix.length());
		assertTrue(path, path.startsWith(DamiCommon.DOWNLOAD_DIR));
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void aServedPictureShowsAndIsSaved() throws Exception {
		// External storage is marked mounted so that saving can write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a dynamic's picture, as the feed hands it on
		byte[] bytes = Files.readAllBytes(new File(jpeg("F", "feed.jpg", 640, 480, 0xff00aa00)).toPath());
		// The server stores the bytes and returns their URL, which is used for both addresses of
		// the one item.
		String url = server.saveFile("feed.jpg", bytes);
		ShowImagesActivity viewer = start(ShowImagesActivity.class,
				ShowImagesActivity.getIntent(DamiApp.getInstance(), Arrays.asList(new ImageItem(url, url)), 0));
		View image = viewer.findViewById(R.id.image);
		// Once the image shows, the error view is not visible and no original-picture button is
		// offered.
		await(() -> image.getVisibility() == View.VISIBLE);
		assertNotEquals(View.VISIBLE, viewer.findViewById(R.id.error).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.tv_get_origin_pic).getVisibility());
		// the loaded file itself, from the loader's disk cache
		assertArrayEquals(bytes, save(viewer));
	}

	@Test
	public void chooseByFolderPreviewAndCompress() throws Exception {
		// a1 is large (4000 by 3000), and b1 shares a1's file name in another folder.
		String a1 = jpeg("A", "IMG_1.jpg", 4000, 3000, 0xffff0000);
		String a2 = jpeg("A", "IMG_2.jpg", 200, 100, 0xff00ff00);
		String b1 = jpeg("B", "IMG_1.jpg", 300, 400, 0xff0000ff);
		// the gallery: MediaStore rows {bucket id, path, size, bucket name}, newest first
		FixedRows.rows = Arrays.asList(new Object[] { "1", a1, 5000L, "A" }, new Object[] { "1", a2, 1500L, "A" },
				new Object[] { "2", b1, 1572864L, "B" });
		// FixedRows answers queries to MediaStore's authority with exactly these rows.
		Robolectric.setupContentProvider(FixedRows.class, MediaStore.AUTHORITY);

		// The last argument 2 is the limit on choices, as the toast below shows.
		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class,
				SelectPhotoActivity.getIntent(DamiApp.getInstance(), null, false, true, 2)).setup().get();
		ListView folders = (ListView) select.findViewById(R.id.lv_path);
		// The folder list holds three entries, one for all photos and one each for A and B, while
		// the grid shows all three photos.
		await(() -> folders.getAdapter().getCount() == 3);
		GridView grid = (GridView) select.findViewById(R.id.gv_pic);
		await(() -> grid.getAdapter().getCount() == 3);
		// the folder of all photos comes first
		View cover = folders.getAdapter().getView(0, null, folders);
		assertEquals(select.getString(R.string.photo), ((TextView) cover.findViewById(R.id.tv_path)).getText().toString());

		// two of three at most
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_select).performClick();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_select).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_select).performClick();
		assertEquals(select.getString(R.string.toast_chose_pic_max_num, 2), ShadowToast.getTextOfLatestToast());

		// the preview pages through the chosen ones; "original" shows their size at once
		select.findViewById(R.id.tv_preview).performClick();
		Intent preview = shadowOf(select).getNextStartedActivity();
		PreviewPhotoActivity p = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
		assertEquals("1/2", p.mTitleBar.titleTextBtn.getText().toString());
		p.findViewById(R.id.layout_origin_switch).performClick();
		// The size shown is the sum of the two chosen rows' MediaStore sizes, 5000 + 1572864 =
		// 1577864 bytes, formatted by FileUtils.formatSize.
		assertEquals(p.getString(R.string.origin_photo_format, FileUtils.formatSize(5000L + 1572864L)),
				((TextView) p.findViewById(R.id.tv_origin_photo)).getText().toString());
		// (ButterKnife takes one click a frame)
		ShadowLooper.idleMainLooper();
		// This second click, after idling, turns original off again.
		p.findViewById(R.id.layout_origin_switch).performClick();
		ShadowLooper.idleMainLooper();
		// untick the first, then back: the selection comes back with one photo
		p.findViewById(R.id.layout_select_switch).performClick();
		p.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		@SuppressWarnings("unchecked")
		List<PhotoElement> back = (List<PhotoElement>) shadowOf(p).getResultIntent().getSerializableExtra("selectList");
		assertEquals(1, back.size());
		assertEquals(b1, back.get(0).originPath);
		// The select screen takes the returned list, and position 0 (a1) is chosen again, making
		// two choices.
		shadowOf(select).receiveResult(preview, Activity.RESULT_CANCELED, shadowOf(p).getResultIntent());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_select).performClick();

		// complete: each chosen photo is scaled down to its own copy, even with the same file name
		select.findViewById(R.id.ab_complete).performClick();
		await(() -> select.isFinishing());
		@SuppressWarnings("unchecked")
		List<PhotoElement> done = (List<PhotoElement>) shadowOf(select).getResultIntent().getSerializableExtra("selectList");
		assertEquals(2, done.size());
		// The two files named IMG_1.jpg each get their own compressed path.
		assertNotEquals(done.get(0).compressPath, done.get(1).compressPath);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		for (PhotoElement e : done) {
			BitmapFactory.decodeFile(e.compressPath, o);
			// a1 at 4000 by 3000 comes out at 1280 by 960, keeping its 4:3 ratio. The 300-wide b1
			// keeps its width of 300 and is not enlarged.
			if (e.originPath.equals(a1)) {
				assertEquals(1280, o.outWidth);
				assertEquals(960, o.outHeight);
			} else {
				assertEquals(300, o.outWidth);
			}
		}
	}

	@Test
	public void folderCoversAreCachedByPathAndSize() throws Exception {
		String path = jpeg("C", "cover.jpg", 400, 300, 0xff123456);
		ImageView iv = new ImageView(DamiApp.getInstance());
		final Bitmap[] first = new Bitmap[1];
		// Loads at most 100 by 100 for this view, with default_pic as the placeholder. The
		// callback receives the request with its bitmap.
		LocalPicCacheHelper.getInstance().loadBitmap(iv, path, R.drawable.default_pic, 100, 100,
				new LocalPicCacheHelper.ILoadImageCallback() {
					@Override
					public void onLoadImageCallBack(LocalPicCacheHelper.Request request) {
						first[0] = request.bitmap;
					}
				});
		await(() -> first[0] != null);
		// sampled down and centre-cropped square
		assertEquals(first[0].getWidth(), first[0].getHeight());
		assertTrue(first[0].getWidth() <= 100);
		// the same path and size again: from memory, at once
		ImageView iv2 = new ImageView(DamiApp.getInstance());
		// The same path and size with no callback set the very same Bitmap object on the new view
		// at once, with no waiting.
		LocalPicCacheHelper.getInstance().loadBitmap(iv2, path, R.drawable.default_pic, 100, 100, null);
		assertSame(first[0], ((BitmapDrawable) iv2.getDrawable()).getBitmap());
	}
}
