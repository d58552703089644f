/*
 * Builds the web-traffic header from the draratix_header layout and exposes it to a presenter
 * through the WebTrafficHeaderContract.View methods. onCreateView inflates the layout and caches
 * each child view through its setter. It also wires the finish, close and next buttons so that a
 * tap calls the matching presenter method. Every show, hide and set method works on those cached
 * views, so none of them may run before onCreateView has assigned them. The page-count methods
 * share the pageIndicators list: setPageCount fills it, and setPageCountState indexes into it by
 * page number.
 */
package com.draratix.android.sdk.header;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.R;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;

/**
 * Android Fragment for draratix_header.xml
 */
public final class WebTrafficHeaderFragment extends Fragment implements WebTrafficHeaderContract.View {

    /**
     * Read only at tap time through getPresenter(), so it may be assigned after onCreateView, but
     * it must be set before the user taps any button.
     */
    public WebTrafficHeaderContract.Presenter presenter;
    /**
     * Holds one line view per page in inflation order, so list position equals the 0-based page
     * number that setPageCountState receives. Nothing in this class clears it, so a second
     * setPageCount call appends after the existing entries.
     */
    private final ArrayList<View> pageIndicators = new ArrayList<>();
    /**
     * Root of the inflated layout, which onCreateView returns; all child lookups search this tree.
     */
    public View header;

    public TextView titleTextView;
    public ImageView closeButton;

    public RelativeLayout nextButton;
    public TextView nextButtonText;
    public ImageView nextButtonChevron;

    public RelativeLayout finishButton;
    public TextView finishButtonText;
    public ImageView finishButtonChevron;

    public TextView countDownText;
    public ProgressBar spinner;

    public LinearLayout pageCountIndicator;
    public LinearLayout headerContainer;

    public WebTrafficHeaderFragment() {
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView textView) {
        titleTextView = textView;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    public void setCloseButton(ImageView imageView) {
        closeButton = imageView;
    }

    public LinearLayout getHeaderContainer() {
        return headerContainer;
    }

    public void setHeaderContainer(LinearLayout linearLayout) {
        headerContainer = linearLayout;
    }

    public TextView getNextButtonText() {
        return nextButtonText;
    }

    public void setNextButtonText(TextView textView) {
        nextButtonText = textView;
    }

    public ImageView getNextButtonChevron() {
        return nextButtonChevron;
    }

    public void setNextButtonChevron(ImageView imageView) {
        nextButtonChevron = imageView;
    }

    public RelativeLayout getNextButton() {
        return nextButton;
    }

    public void setNextButton(RelativeLayout button) {
        nextButton = button;
    }

    public TextView getFinishButtonText() {
        return finishButtonText;
    }

    public void setFinishButtonText(TextView textView) {
        finishButtonText = textView;
    }

    public ImageView getFinishButtonChevron() {
        return finishButtonChevron;
    }

    public void setFinishButtonChevron(ImageView imageView) {
        finishButtonChevron = imageView;
    }

    public RelativeLayout getFinishButton() {
        return finishButton;
    }

    public void setFinishButton(RelativeLayout relativeLayout) {
        finishButton = relativeLayout;
    }

    public TextView getCountDownText() {
        return countDownText;
    }

    public void setCountDownText(TextView textView) {
        countDownText = textView;
    }

    public ProgressBar getSpinner() {
        return spinner;
    }

    public void setSpinner(ProgressBar progressBar) {
        spinner = progressBar;
    }

    public LinearLayout getPageCountIndicator() {
        return pageCountIndicator;
    }

    public void setPageCountIndicator(LinearLayout linearLayout) {
        pageCountIndicator = linearLayout;
    }

    @Override
    public WebTrafficHeaderContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(WebTrafficHeaderContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public View getHeader() {
        return header;
    }

    public void setHeader(View view) {
        header = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself, and attaching it here as well would give the view two parents.
        setHeader(inflater.inflate(R.layout.draratix_header, container, false));
        setHeaderContainer((LinearLayout) getHeader().findViewById(R.id.draratix_header));

        setTitleTextView((TextView) getHeader().findViewById(R.id.draratix_title));
        setCloseButton((ImageView) getHeader().findViewById(R.id.draratix_close_button));

        setNextButton((RelativeLayout) getHeader().findViewById(R.id.draratix_next_container));
        setNextButtonText((TextView) getHeader().findViewById(R.id.draratix_next));
        setNextButtonChevron((ImageView) getHeader().findViewById(R.id.draratix_next_chevron));

        setFinishButtonText((TextView) getHeader().findViewById(R.id.draratix_finish));
        setFinishButtonChevron((ImageView) getHeader().findViewById(R.id.draratix_finish_chevron));
        setFinishButton((RelativeLayout) getHeader().findViewById(R.id.draratix_finish_container));

        setCountDownText((TextView) getHeader().findViewById(R.id.draratix_countdown));

        // Each listener resolves the presenter when the click happens rather than capturing it
        // now, so setPresenter can be called later. A tap with no presenter set would throw a
        // NullPointerException.
        getFinishButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().didTapFinish();
            }
        });

        getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().didTapClose();
            }
        });

        getNextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().didTapNext();
            }
        });

        // These two lookups come after the listeners, but none of the listeners touches the
        // spinner or page strip, so this order is not required.
        setSpinner((ProgressBar) getHeader().findViewById(R.id.draratix_progress_spinner));
        setPageCountIndicator((LinearLayout) getHeader().findViewById(R.id.draratix_page_count));

        return getHeader();
    }

    @Override
    public void setTitleText(String title) {
        // The raw title goes through Utils.getSpannedText, as the next, finish and countdown texts
        // do, so all header text gets the same conversion.
        getTitleTextView().setText(Utils.getSpannedText(title));
    }

    @Override
    public void setMinHeight(int minHeight) {
        // The caller passes dp; the container's minimum height is set in pixels for the current
        // screen.
        getHeaderContainer().setMinimumHeight(convertDpToPixel(minHeight));
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        getHeaderContainer().setBackgroundColor(backgroundColor);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setPageCount(int pages, int emptyPageIndicatorColor) {
        // The strip becomes visible even when pages is 0 or negative, in which case the loop adds
        // nothing and the strip stays empty.
        getPageCountIndicator().setVisibility(View.VISIBLE);

        for(int i = 0; i < pages; i++) {
            // Each indicator gets its index as id, so the next lookup finds the freshly inflated line
            View view = getActivity().getLayoutInflater().inflate(R.layout.draratix_page_count_indicator,
                    getPageCountIndicator())
                    .findViewById(R.id.page_count_line);

            // inflate with a parent attaches the new line and returns the parent strip, so
            // findViewById searches the whole strip. For example, pages = 3 adds lines with ids 0,
            // 1 and 2, each filled with the empty color, and leaves three list entries.
            view.setBackgroundColor(emptyPageIndicatorColor);
            view.setId(i);
            pageIndicators.add(view);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setPageCountState(int page, int filledColor) {
        // page is a 0-based list index. After setPageCount(3, …), pages 0 to 2 are valid and 3
        // throws IndexOutOfBoundsException. Only that one line is recoloured; lines filled earlier
        // keep their color.
        pageIndicators.get(page).setBackgroundColor(filledColor);
    }

    @Override
    public void hidePageCount() {
        // INVISIBLE rather than GONE keeps the strip's space in the layout, so the rest of the
        // header does not shift.
        getPageCountIndicator().setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNextButton(String nextText, int color, int chevronColor,
                               int minNextButtonHeight, int minNextButtonWidth) {
        getNextButton().setVisibility(View.VISIBLE);
        getNextButtonText().setText(Utils.getSpannedText(nextText));
        // mutate() gives this view its own copy of the background drawable before tinting, so the
        // filter does not spread to other views that share the same drawable resource. SRC_IN
        // replaces the drawable's colors with the given color while keeping its alpha shape.
        getNextButton().getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Both minimums arrive in dp and are converted to pixels, the same as the header's minimum
        // height.
        getNextButton().setMinimumHeight(convertDpToPixel(minNextButtonHeight));
        getNextButton().setMinimumWidth(convertDpToPixel(minNextButtonWidth));
        getNextButtonChevron().setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void hideNextButton() {
        getNextButton().setVisibility(View.GONE);
    }

    @Override
    public void setCountDown(String text) {
        getCountDownText().setVisibility(View.VISIBLE);
        getCountDownText().setText(Utils.getSpannedText(text));
    }

    @Override
    public void hideCountDown() {
        getCountDownText().setVisibility(View.GONE);
    }

    @Override
    public void showFinishButton(String finishText, int color, int chevronColor,
                                 int minFinishButtonHeight, int minFinishButtonWidth) {
        getFinishButton().setVisibility(View.VISIBLE);
        getFinishButtonText().setText(Utils.getSpannedText(finishText));
        // The finish button gets the same mutate-then-tint treatment and dp conversion as the next
        // button; only the order of width and height differs, which has no effect.
        getFinishButton().getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        getFinishButton().setMinimumWidth(convertDpToPixel(minFinishButtonWidth));
        getFinishButton().setMinimumHeight(convertDpToPixel(minFinishButtonHeight));
        getFinishButtonChevron().setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void hideFinishButton() {
        getFinishButton().setVisibility(View.GONE);
    }

    @Override
    public void showCloseButton(int color) {
        Drawable closeButtonDrawable;
        // The two-argument getDrawable overload with a null theme exists only from Lollipop on;
        // older releases fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            closeButtonDrawable = getActivity().getResources().getDrawable(
                    R.drawable.draratix_close_button, null);
        } else {
            //noinspection deprecation
            closeButtonDrawable = getActivity().getResources().getDrawable(
                    R.drawable.draratix_close_button);
        }

        // The drawable is loaded fresh on every call and mutated before tinting, so repeated calls
        // with different colors do not build on each other.
        closeButtonDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        getCloseButton().setImageDrawable(closeButtonDrawable);

        getCloseButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        getCloseButton().setVisibility(View.GONE);
    }

    @Override
    public void showProgressSpinner(int color) {
        // The spinner's indeterminate drawable is tinted before the spinner is made visible. The
        // no-argument overload below skips this and keeps whatever tint the drawable already has.
        getSpinner().getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        getSpinner().setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressSpinner() {
        getSpinner().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressSpinner() {
        getSpinner().setVisibility(View.GONE);
    }

    // region WebTrafficHeaderFragment
    public int convertDpToPixel(int dp) {
        // The conversion needs a Context, taken from the host activity, so this only works while
        // the fragment is attached.
        return DraraTixViewUtilities.convertDpToPixel(dp, this.getActivity()
                .getApplicationContext());
    }
    // endregion

}
