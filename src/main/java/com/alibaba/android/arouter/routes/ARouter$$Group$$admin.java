/*
 * Fills a caller-supplied map with three activity routes in the "admin" group, so a path string
 * can be resolved to its activity class. Each entry is keyed by its mixed-case path. Each entry
 * stores that path lowercased, the group name, a null parameter map and the same two numeric
 * values.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.brirafen.admin.debug.gate.GateDebugActivity;
import com.brirafen.admin.debug.scan.ScannerDebugActivity;
import com.brirafen.admin.serialPort.SerialPortSetActivity;

import java.util.Map;

public class ARouter$$Group$$admin implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key and the stored path differ only in case: "/admin/GateDebugActivity" versus
    // "/admin/gatedebugactivity".
    atlas.put("/admin/GateDebugActivity", RouteMeta.build(RouteType.ACTIVITY, GateDebugActivity.class, "/admin/gatedebugactivity", "admin", null, -1, Integer.MIN_VALUE));
    atlas.put("/admin/ScannerDebugActivity", RouteMeta.build(RouteType.ACTIVITY, ScannerDebugActivity.class, "/admin/scannerdebugactivity", "admin", null, -1, Integer.MIN_VALUE));
    atlas.put("/admin/SerialPortSetActivity", RouteMeta.build(RouteType.ACTIVITY, SerialPortSetActivity.class, "/admin/serialportsetactivity", "admin", null, -1, Integer.MIN_VALUE));
  }
}
