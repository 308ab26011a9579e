package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the app: group name -> its group table (ARouter loads a group on its first use).
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("admin", ARouter$$Group$$admin.class);
    routes.put("app", ARouter$$Group$$app.class);
    routes.put("web", ARouter$$Group$$web.class);
  }
}
