/*
 * Single callback telling the view that a submission succeeded.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.presenter.TechnologyZPresenter;

public interface TechnologyZView extends MvpView<TechnologyZPresenter> {

    void commitTechZSuccess();

}
