// Stand-in for the device's key character map: Robolectric's map applies SHIFT only, while a device
// also applies CAPS LOCK to letters (the on-screen KeyboardView sends caps-locked key events). Keeps
// Robolectric's map otherwise. Enable it with
//   shadows=com.lanbezo.stubs.ShadowCapsLockKeyMap
package com.lanbezo.stubs;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

@Implements(KeyCharacterMap.class)
public class ShadowCapsLockKeyMap extends ShadowKeyCharacterMap {

  @Implementation
  protected static char nativeGetCharacter(long ptr, int keyCode, int metaState) {
    char c = ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, metaState);
    if ((metaState & KeyEvent.META_CAPS_LOCK_ON) == 0 || !Character.isLetter(c)) return c;
    return (metaState & KeyEvent.META_SHIFT_ON) != 0 ? Character.toLowerCase(c) : Character.toUpperCase(c);
  }
}
