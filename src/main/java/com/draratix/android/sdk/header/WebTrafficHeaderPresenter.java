/*
 * Drives a header view from a WebTrafficHeader model and passes the view's button taps on to a
 * navigation presenter. The constructor registers itself on the view and applies the background,
 * minimum height and, when closeable is true, the close button. Because the constructor calls into
 * the view at once, the view's widgets must already exist when it runs. The countdown, next
 * button, finish button and spinner each show only after the other three are hidden, so they never
 * appear together. Every color is kept in the model as a string and parsed with parseColor each
 * time it is applied.
 */
package com.draratix.android.sdk.header;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

public final class WebTrafficHeaderPresenter implements WebTrafficHeaderContract.Presenter {

    private final WebTrafficHeader headerUIModel;
    private final WebTrafficHeaderContract.View webTrafficHeaderView;
    private final boolean closeable;
    private final WebTrafficHeaderContract.NavigationPresenter navigationPresenter;

    public WebTrafficHeaderPresenter(WebTrafficHeader headerUIModel,
                                     WebTrafficHeaderContract.View webTrafficHeaderView,
                                     boolean closeable,
                                     WebTrafficHeaderContract.NavigationPresenter navigationPresenter) {
        this.headerUIModel = headerUIModel;
        this.webTrafficHeaderView = webTrafficHeaderView;
        this.closeable = closeable;
        this.navigationPresenter = navigationPresenter;

        // Registering first lets the view route taps to this presenter as soon as the close button
        // appears.
        this.webTrafficHeaderView.setPresenter(this);

        // When closeable is false the constructor does not touch the close button's visibility.
        if(closeable) {
            this.webTrafficHeaderView.showCloseButton(DraraTixViewUtilities.parseColor(headerUIModel.getCloseButtonColor()));
        }

        this.webTrafficHeaderView.setBackgroundColor(DraraTixViewUtilities.parseColor(headerUIModel.getBgColor()));
        // The model's height is passed unchanged; the view converts it from dp to pixels.
        this.webTrafficHeaderView.setMinHeight(headerUIModel.getMinimumHeaderHeight());
    }

    // region WebTrafficHeaderPresenter
    public WebTrafficHeader getHeaderUIModel() {
        return headerUIModel;
    }

    public WebTrafficHeaderContract.View getWebTrafficHeaderView() {
        return webTrafficHeaderView;
    }

    public boolean getCloseable() {
        return closeable;
    }

    public WebTrafficHeaderContract.NavigationPresenter getNavigationPresenter() {
        return navigationPresenter;
    }
    // endregion

    // region WebTrafficHeaderContract.Presenter
    @Override
    public void start() {
    }

    /**
     * Tap handlers hold no logic of their own; each one forwards to the same-named method on the
     * navigation presenter.
     */
    @Override
    public void didTapNext() {
        getNavigationPresenter().didTapNext();
    }

    @Override
    public void didTapClose() {
        getNavigationPresenter().didTapClose();
    }

    @Override
    public void didTapFinish() {
        getNavigationPresenter().didTapFinish();
    }
    // endregion

    @Override
    public void showNextButton() {
        // Hiding the countdown, finish button and spinner first leaves the next button as the only
        // action shown; the title, page count and close button are not touched.
        getWebTrafficHeaderView().hideCountDown();
        getWebTrafficHeaderView().hideFinishButton();
        getWebTrafficHeaderView().hideProgressSpinner();

        getWebTrafficHeaderView().showNextButton(headerUIModel.getNextButtonText(),
                DraraTixViewUtilities.parseColor(headerUIModel.getNextButtonColor()),
                DraraTixViewUtilities.parseColor(headerUIModel.getChevronColor()),
                headerUIModel.getNextButtonMinHeight(),
                headerUIModel.getNextButtonMinWidth());
    }

    @Override
    public void showFinishButton() {
        getWebTrafficHeaderView().hideCountDown();
        getWebTrafficHeaderView().hideNextButton();
        getWebTrafficHeaderView().hideProgressSpinner();

        getWebTrafficHeaderView().showFinishButton(headerUIModel.getFinishButtonText(),
                DraraTixViewUtilities.parseColor(headerUIModel.getFinishButtonColor()),
                DraraTixViewUtilities.parseColor(headerUIModel.getChevronColor()),
                headerUIModel.getFinishButtonMinHeight(),
                headerUIModel.getFinishButtonMinWidth());
    }

    @Override
    public void showWithTitleAndPageCount(int pages) {
        // Both the page strip and the title are filled here, with each empty indicator in the
        // model's page indicator color.
        getWebTrafficHeaderView().setPageCount(pages, DraraTixViewUtilities.parseColor(headerUIModel.getPageIndicatorColor()));
        getWebTrafficHeaderView().setTitleText(headerUIModel.getTitleText());
    }

    @Override
    public void setPageVisited(int page) {
        // page goes straight to the view's 0-based indicator list, so it must be below the count
        // given to showWithTitleAndPageCount.
        getWebTrafficHeaderView().setPageCountState(page,
                DraraTixViewUtilities.parseColor(headerUIModel.getPageIndicatorSelectedColor()));
    }

    @Override
    public void showCountDown(String time) {
        getWebTrafficHeaderView().hideFinishButton();
        getWebTrafficHeaderView().hideNextButton();
        getWebTrafficHeaderView().hideProgressSpinner();

        // The model's countdown text is a String.format pattern and time fills its placeholder;
        // for example, the pattern "%s left" with "0:30" gives "0:30 left".
        getWebTrafficHeaderView().setCountDown(String.format(headerUIModel.getCountDownText(), time));
    }

    @Override
    public void showProgressSpinner() {
        getWebTrafficHeaderView().hideCountDown();
        getWebTrafficHeaderView().hideFinishButton();
        getWebTrafficHeaderView().hideNextButton();

        // A null spinner color skips parseColor and shows the spinner with its existing tint.
        if (headerUIModel.getSpinnerColor() == null) {
            getWebTrafficHeaderView().showProgressSpinner();
        } else {
            getWebTrafficHeaderView().showProgressSpinner(
                    DraraTixViewUtilities.parseColor(headerUIModel.getSpinnerColor()));
        }
    }

    @Override
    public void showAsCloseButtonOnly() {
        getWebTrafficHeaderView().hideCountDown();
        getWebTrafficHeaderView().hideFinishButton();
        getWebTrafficHeaderView().hideNextButton();

        // The title is cleared with an empty string and the page strip hidden. The close button is
        // then shown whatever the closeable flag was at construction.
        getWebTrafficHeaderView().setTitleText("");
        getWebTrafficHeaderView().hidePageCount();
        getWebTrafficHeaderView().hideProgressSpinner();

        getWebTrafficHeaderView().showCloseButton(DraraTixViewUtilities.parseColor(headerUIModel.getCloseButtonColor()));
    }
}
