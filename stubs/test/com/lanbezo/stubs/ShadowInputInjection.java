// Stand-in for the host's input dispatch. On a device, Instrumentation.sendKeySync (used by the
// on-screen KeyboardView) injects key events through the system input manager into the focused
// window; Robolectric has no input manager service. This shadow hands each injected event to
// Robolectric's own dispatch into the focused window (ShadowUiAutomation.injectInputEvent) on the main
// looper, waiting for it like the device does (the caller runs on another thread), and keeps
// Robolectric's other InputManagerGlobal behaviour. Enable it with
//   shadows=com.lanbezo.stubs.ShadowInputInjection
package com.lanbezo.stubs;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

  @Implementation
  protected boolean injectInputEvent(InputEvent event, int mode) throws Exception {
    if (Looper.myLooper() == Looper.getMainLooper()) return ShadowUiAutomation.injectInputEvent(event);
    FutureTask<Boolean> dispatch = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
    new Handler(Looper.getMainLooper()).post(dispatch);
    return dispatch.get();
  }
}
