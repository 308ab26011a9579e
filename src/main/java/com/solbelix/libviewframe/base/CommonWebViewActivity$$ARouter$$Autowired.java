package com.solbelix.libviewframe.base;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.ISyringe;

/**
 * ARouter injector of CommonWebViewActivity's @Autowired fields (found by ARouter under this name):
 * each field takes the intent extra of its own name, or keeps its value when the extra is absent.
 */
public class CommonWebViewActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    CommonWebViewActivity substitute = (CommonWebViewActivity) target;
    Bundle extras = substitute.getIntent().getExtras();
    if (extras == null) return;
    substitute.srcUrl = extras.getString("srcUrl", substitute.srcUrl);
    substitute.titleName = extras.getString("titleName", substitute.titleName);
  }
}
