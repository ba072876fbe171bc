/*
 * Tests of the Bridge calls that list launchable apps and manage icon sets under
 * prinodor/launcher/img in external storage. The helpers register fake launcher activities with
 * Robolectric's package manager, write small zip archives and parse the JSON that loadApps
 * resolves. Each test calls start first so that bridge() can find the React context. It then
 * checks files on disk and the values the promise received.
 */
package com.prinodor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppsAndIconsTest extends Host {

  /**
   * Root of the icon files: app_icons holds icons extracted from apps, and icons holds one folder
   * per icon set.
   */
  static File img() {
    return new File(Environment.getExternalStorageDirectory(), "prinodor/launcher/img");
  }

  /**
   * Registers one activity answering MAIN with the LAUNCHER category. Its label is the package
   * name plus " app", and enabled false marks the whole application disabled.
   */
  static void launchable(String packageName, String className, boolean enabled) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.name = className;
    info.activityInfo.packageName = packageName;
    info.activityInfo.applicationInfo = new ApplicationInfo();
    info.activityInfo.applicationInfo.packageName = packageName;
    info.activityInfo.applicationInfo.nonLocalizedLabel = packageName + " app";
    info.activityInfo.applicationInfo.enabled = enabled;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
  }

  /**
   * Each entry's content is its own name as bytes, so no entry is empty. A name ending in "/"
   * makes ZipEntry report a directory. Parent folders are created first because FileOutputStream
   * does not create them.
   */
  static File zip(File file, String... entries) throws IOException {
    file.getParentFile().mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
      for (String entry : entries) {
        out.putNextEntry(new ZipEntry(entry));
        out.write(entry.getBytes());
      }
    }
    return file;
  }

  /**
   * loadApps resolves a JSON string rather than a native array, so it is parsed here.
   */
  static JSONArray loadApps() throws Exception {
    Result result = new Result();
    bridge().loadApps(result);
    return new JSONArray((String) result.value);
  }

  @Test
  public void loadAppsListsEachLaunchableAppOnceWithItsIconAsPng() throws Exception {
    start(null);
    // Of four registrations only one app must remain. com.a's second activity repeats a package,
    // com.off is disabled and MainActivity is the launcher itself, so the list keeps com.a.Main
    // alone.
    launchable("com.a", "com.a.Main", true);
    launchable("com.a", "com.a.Second", true);
    launchable("com.off", "com.off.Main", false);
    launchable("com.vincicarlauncher", MainActivity.class.getName(), true);
    JSONArray apps = loadApps();
    assertEquals(1, apps.length());
    JSONObject app = apps.getJSONObject(0);
    assertEquals("com.a app", app.getString("label"));
    assertEquals("com.a", app.getString("packageName"));
    assertEquals("com.a.Main", app.getString("clsName"));
    assertTrue(app.getBoolean("isUserInstall"));
    File icon = new File(img(), "app_icons/com.a.png");
    assertEquals("file://" + icon, app.getString("iconUri"));
    assertNotNull(BitmapFactory.decodeFile(icon.getPath()));
  }

  @Test
  public void loadAppsTakesTheThemesIconSetWhereItHoldsThePackage() throws Exception {
    start(null);
    launchable("com.a", "com.a.Main", true);
    launchable("com.b", "com.b.Main", true);
    // An empty file is enough for set1 to cover com.a; only its presence is checked.
    File setIcon = new File(img(), "icons/set1/com.a.png");
    setIcon.getParentFile().mkdirs();
    setIcon.createNewFile();
    WritableMap theme = new WritableMap();
    theme.putString("useIconCollectId", "set1");
    // The theme passed through setSharedDataFromRN names set1 as the icon set in use.
    bridge().setSharedDataFromRN(SharedDataTest.fromRN(false, 1000, theme), new Result());
    JSONArray apps = loadApps();
    // com.b has no file in set1 and falls back to its extracted icon. The indexes rely on apps
    // coming back in registration order.
    assertEquals("file://" + setIcon, apps.getJSONObject(0).getString("iconUri"));
    assertEquals("file://" + new File(img(), "app_icons/com.b.png"), apps.getJSONObject(1).getString("iconUri"));
  }

  @Test
  public void openAppStartsTheActivityOrShowsAToast() {
    start(null);
    // openApp must start the named component with FLAG_ACTIVITY_NEW_TASK.
    bridge().openApp("com.a", "com.a.Main");
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("com.a.Main", started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // checkActivities(true) makes startActivity throw for components Robolectric cannot resolve,
    // so the unknown package must end in the failure toast.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    bridge().openApp("com.gone", "com.gone.Main");
    assertEquals("打开App失败，如果已经卸载该App，请刷新程序列表", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void loadCustomAppIconsUnzipsIntoANewSetOrRejectsWithoutTheZip() throws Exception {
    start(null);
    Result missing = new Result();
    // Without prinodor/icons.zip in external storage the promise rejects.
    bridge().loadCustomAppIcons(missing);
    assertNotNull(missing.error);
    zip(new File(Environment.getExternalStorageDirectory(), "prinodor/icons.zip"), "com.a.png");
    Result result = new Result();
    bridge().loadCustomAppIcons(result);
    assertEquals("自定义图标解压缩成功", result.value);
    // The archive becomes a set folder named custom_app_icons followed by digits. It is the only
    // folder under icons, holding com.a.png.
    File[] sets = new File(img(), "icons").listFiles();
    assertEquals(1, sets.length);
    assertTrue(sets[0].getName().matches("custom_app_icons\\d+"));
    assertTrue(new File(sets[0], "com.a.png").isFile());
  }

  @Test
  public void getLocalIconCollectsListsEachSetAndNamesCustomSets() throws Exception {
    start(null);
    // One archive serves both sets. The entry ending in .name gives the display name Sporty, and
    // set1.thumb.jpg is set1's thumbnail.
    File zip = zip(new File(img(), "set.zip"), "Sporty.name", "set1.thumb.jpg", "com.a.png");
    bridge().unzipOriginIconCollect(zip.getPath(), "set1", new Result());
    bridge().unzipOriginIconCollect(zip.getPath(), "custom_app_icons42", new Result());
    Result result = new Result();
    bridge().getLocalIconCollects(result);
    ReadableArray sets = (ReadableArray) result.value;
    assertEquals(2, sets.size());
    // Each set lists only com.a.png as an icon, since the .name and thumbnail entries are left
    // out. path must be the set folder's canonical path.
    for (int i = 0; i < 2; i++) {
      ReadableMap set = sets.getMap(i);
      File dir = new File(img(), "icons/" + set.getString("id")).getCanonicalFile();
      assertEquals(dir.getPath(), set.getString("path"));
      assertEquals(1, set.getArray("icons").size());
      assertEquals("file://" + new File(dir, "com.a.png"), set.getArray("icons").getMap(0).getString("uri"));
      assertEquals("com.a.png", set.getArray("icons").getMap(0).getString("name"));
      boolean custom = set.getString("id").equals("custom_app_icons42");
      // A set whose id is custom_app_icons42 is shown with the fixed user-defined name and the
      // thumb value pallet instead of the archive's name and thumbnail file.
      assertEquals(custom ? "用户自定义图标" : "Sporty", set.getString("name"));
      assertEquals(custom ? "pallet" : "file://" + new File(dir, "set1.thumb.jpg"), set.getString("thumb"));
    }
  }

  @Test
  public void unzipOriginIconCollectReplacesTheSetAndSkipsEntriesOutsideIt() throws Exception {
    start(null);
    File old = new File(img(), "icons/set1/old.png");
    old.getParentFile().mkdirs();
    old.createNewFile();
    // The entries cover a plain file, a ../ path that would land beside the set, a directory entry
    // with a file inside it, and a file whose folder has no entry of its own.
    File zip = zip(new File(img(), "set.zip"), "com.a.png", "../escaped.png", "sub/", "sub/com.b.png", "two/com.c.png");
    Result result = new Result();
    bridge().unzipOriginIconCollect(zip.getPath(), "set1", result);
    assertEquals("done", result.value);
    // Unzipping first empties the set, so old.png is gone. ../escaped.png must not appear next to
    // the set folder. two/com.c.png shows that missing parent folders get created.
    assertFalse(old.exists());
    assertTrue(new File(img(), "icons/set1/com.a.png").isFile());
    assertTrue(new File(img(), "icons/set1/sub/com.b.png").isFile());
    assertTrue(new File(img(), "icons/set1/two/com.c.png").isFile());
    assertFalse(new File(img(), "icons/escaped.png").exists());

    Result bad = new Result();
    // A missing archive rejects the promise.
    bridge().unzipOriginIconCollect(new File(img(), "none.zip").getPath(), "set2", bad);
    assertNotNull(bad.error);
  }

  @Test
  public void deleteAppIconsDeletesTheSet() throws Exception {
    start(null);
    File set = new File(img(), "icons/set1");
    set.mkdirs();
    new File(set, "com.a.png").createNewFile();
    Result result = new Result();
    // deleteAppIcons takes the set's absolute path and removes the folder together with its files.
    bridge().deleteAppIcons(set.getPath(), result);
    assertEquals("清除自定义图标成功", result.value);
    assertFalse(set.exists());
  }
}
