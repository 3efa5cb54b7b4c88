/*
 * Callbacks reporting a committed alarm repair and the file info returned by an image upload.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.presenter.RepairPresenter;

public interface RepairView extends MvpView<RepairPresenter> {

    void commitAlarmRepairSuccess();

    void uploadImageSuccess(FileInfoBean data);

}
