/*
 * Fills ARouter's route map for group "web" with one activity route to CommonWebViewActivity,
 * whose params map gives srcUrl and titleName the type code 8.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.solbelix.libviewframe.base.CommonWebViewActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table for group "web"; the two @Autowired fields of the screen are String params (8).
 */
public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    Map<String, Integer> params = new HashMap<>();
    params.put("srcUrl", 8);
    params.put("titleName", 8);
    // The lookup key keeps its mixed case, while the path stored in the RouteMeta is all lower
    // case.
    atlas.put("/web/CommonWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, CommonWebViewActivity.class, "/web/commonwebviewactivity", "web", params, -1, Integer.MIN_VALUE));
  }
}
