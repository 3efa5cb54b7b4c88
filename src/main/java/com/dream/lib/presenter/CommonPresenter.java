package com.dream.lib.presenter;

import com.dream.lib.view.CommonView;

/**
 * 通用的空presenter，给不需要自己presenter的页面使用
 */
public class CommonPresenter extends AbstractPresenter<CommonView> {

}
