/*
 * Robolectric tests of SPUtil: values of each stored type written through one Preferences wrapper
 * are read back through a fresh wrapper from getInstance, for a named file and for the default
 * file. Removal, clearing, and the error thrown when getInstance has not run are also checked.
 */
package com.drabefen.tool.toolsbox.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

  private Activity activity;

  @Before
  public void setUp() {
    // Each test starts as a new process does, before getInstance has run.
    ReflectionHelpers.setStaticField(SPUtil.class, "instance", null);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static void putEachType(SPUtil.Preferences prefs) {
    prefs.putInt2("int", 7);
    // 1L << 40 is outside the int range, so reading it back checks that the whole long was kept.
    prefs.putLong2("long", 1L << 40);
    prefs.putFloat2("float", 2.5f);
    prefs.putString2("string", "text");
    prefs.putBoolean2("boolean", true);
  }

  private static void assertEachType(SPUtil.Preferences prefs) {
    assertEquals(7, prefs.getInt("int", 0));
    assertEquals(1L << 40, prefs.getLong("long", 0L));
    // 2.5 is exact in binary floating point, so a delta of 0 can be used.
    assertEquals(2.5f, prefs.getFloat("float", 0f), 0f);
    assertEquals("text", prefs.getString("string", null));
    assertTrue(prefs.getBoolean("boolean", false));
    assertTrue(prefs.contains("int"));
    assertFalse(prefs.contains("missing"));
  }

  @Test
  public void namedPreferencesReadBackThroughNewWrapper() {
    putEachType(SPUtil.getInstance(activity).getPreferences("settings"));

    assertEachType(SPUtil.getInstance(activity).getPreferences("settings"));
    // A key written to the "settings" file must not show up in a file of another name.
    assertFalse(SPUtil.getInstance(activity).getPreferences("other").contains("int"));
  }

  @Test
  public void defaultPreferencesReadBackThroughNewWrapper() {
    putEachType(SPUtil.getInstance(activity).getDefaultPreferences());

    assertEachType(SPUtil.getInstance(activity).getDefaultPreferences());
    // Reading through PreferenceManager shows that the default wrapper writes to the platform's
    // default preferences file.
    assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getInt("int", 0));
  }

  @Test
  public void removeDropsOneKeyAndClearEmptiesFile() {
    SPUtil.Preferences prefs = SPUtil.getInstance(activity).getPreferences("settings");
    putEachType(prefs);

    prefs.remove2("int");
    assertFalse(prefs.contains("int"));
    assertTrue(prefs.contains("long"));

    prefs.clear2();
    // Checked through a new wrapper, so the clear must have reached the stored file and not only
    // this object.
    assertFalse(SPUtil.getInstance(activity).getPreferences("settings").contains("long"));
  }

  @Test
  public void gettersThrowBeforeGetInstance() {
    // Built with the constructor rather than getInstance, so the static instance is still null
    // from setUp, and both getters are expected to throw IllegalStateException.
    SPUtil spUtil = new SPUtil(activity);

    assertThrows(IllegalStateException.class, () -> spUtil.getPreferences("settings"));
    assertThrows(IllegalStateException.class, spUtil::getDefaultPreferences);
  }
}
