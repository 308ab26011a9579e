/*
 * Maps layout resource ids to binding classes for DataBindingUtil. The public mapper only
 * registers AppBinderMapper with MergedDataBinderMapper, which asks each registered mapper in
 * turn. AppBinderMapper keeps a table of layout id to layout name, used only to turn a view tag
 * back into an id, and a chain of comparisons that builds the binding for a single root view. It
 * returns null for bindings over several root views and for BR id names.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.brirafen.admin.databinding.AdminActivityGateDebugBinding;
import com.brirafen.admin.databinding.AdminActivityScannerDebugBinding;
import com.brirafen.admin.databinding.AdminActivitySeralPortSetBinding;
import com.lanbezo.databinding.ActivityHomeBinding;
import com.lanbezo.databinding.ActivityLoginBinding;
import com.lanbezo.databinding.ActivityMainBinding;
import com.lanbezo.databinding.ActivityUserBinding;
import com.solbelix.libviewframe.R;
import com.solbelix.libviewframe.databinding.ActivityCommonWebViewBinding;
import com.solbelix.libviewframe.databinding.BaseActivityLayoutBinding;

/**
 * Loaded by DataBindingUtil under this name (the data binding compiler would generate it): maps each
 * layout inflated through DataBindingUtil to its hand-written binding class. Java, like
 * DataBindingComponent (see there).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  public DataBinderMapperImpl() {
    addMapper(new AppBinderMapper());
  }

  private static class AppBinderMapper extends DataBinderMapper {
    /**
     * Filled once in the constructor and read only by getLayoutId; a layout added to getDataBinder
     * also needs an entry here for its tag to resolve.
     */
    private final SparseArray<String> names = new SparseArray<>();

    AppBinderMapper() {
      // Every layout id here comes from the one imported R class, so it must hold the app and
      // admin layouts as well.
      names.put(R.layout.activity_main, "activity_main");
      names.put(R.layout.activity_home, "activity_home");
      names.put(R.layout.activity_login, "activity_login");
      names.put(R.layout.activity_user, "activity_user");
      names.put(R.layout.base_activity_layout, "base_activity_layout");
      names.put(R.layout.activity_common_web_view, "activity_common_web_view");
      names.put(R.layout.admin_activity_gate_debug, "admin_activity_gate_debug");
      names.put(R.layout.admin_activity_scanner_debug, "admin_activity_scanner_debug");
      names.put(R.layout.admin_activity_seral_port_set, "admin_activity_seral_port_set");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // Each match returns a new binding wrapping the already inflated view, with the component
      // passed through unchanged.
      if (layoutId == R.layout.activity_main) return new ActivityMainBinding(component, view);
      if (layoutId == R.layout.activity_home) return new ActivityHomeBinding(component, view);
      if (layoutId == R.layout.activity_login) return new ActivityLoginBinding(component, view);
      if (layoutId == R.layout.activity_user) return new ActivityUserBinding(component, view);
      if (layoutId == R.layout.base_activity_layout) return new BaseActivityLayoutBinding(component, view);
      if (layoutId == R.layout.activity_common_web_view) return new ActivityCommonWebViewBinding(component, view);
      if (layoutId == R.layout.admin_activity_gate_debug) return new AdminActivityGateDebugBinding(component, view);
      if (layoutId == R.layout.admin_activity_scanner_debug) return new AdminActivityScannerDebugBinding(component, view);
      if (layoutId == R.layout.admin_activity_seral_port_set) return new AdminActivitySeralPortSetBinding(component, view);
      // Any other layout gives null, which lets MergedDataBinderMapper try its other mappers.
      return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      return null;
    }

    @Override
    public int getLayoutId(String tag) {
      // Rebuilds each tag as layout/<name>_0 and compares, e.g. the tag layout/activity_main_0
      // gives R.layout.activity_main; a linear scan over the nine entries.
      for (int i = 0; i < names.size(); i++) {
        if (("layout/" + names.valueAt(i) + "_0").equals(tag)) return names.keyAt(i);
      }
      // 0 for an unknown tag, which is not a valid resource id.
      return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
      return null;
    }
  }
}
