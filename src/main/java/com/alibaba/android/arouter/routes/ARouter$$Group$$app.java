/*
 * Adds the four "app" group activity routes to the given map, using the same key and value layout
 * as the admin group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanbezo.activity.LaunchActivity;
import com.lanbezo.activity.home.HomeActivity;
import com.lanbezo.activity.login.LoginActivity;
import com.lanbezo.activity.user.UserActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any value already under the key, so if this key was added earlier, the last
    // call to put decides which entry remains.
    atlas.put("/app/HomeActivity", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/app/homeactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/LaunchActivity", RouteMeta.build(RouteType.ACTIVITY, LaunchActivity.class, "/app/launchactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/app/loginactivity", "app", null, -1, Integer.MIN_VALUE));
    // Key order in this method does not matter, since each of the four paths is a distinct key and
    // each put is independent.
    atlas.put("/app/UserActivity", RouteMeta.build(RouteType.ACTIVITY, UserActivity.class, "/app/useractivity", "app", null, -1, Integer.MIN_VALUE));
  }
}
