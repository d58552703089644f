/*
 * Keeps the new-conversation form's widgets and its renderer in step. Each widget given through a
 * setter, except the profile form, gets this mediator, and when it reports a change onChanged
 * redraws just that widget on the UI thread. renderAll draws everything, so every setter and a
 * renderer must be in place first. A progress bar change also recomputes the attach-image button,
 * the start button and whether the attached image is clickable, so these controls hide or lock
 * while the bar shows.
 */
package com.helpshift.conversation.viewmodel;

import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.F;
import com.helpshift.conversation.dto.ImagePickerFile;
import com.helpshift.widget.ButtonWidget;
import com.helpshift.widget.EmailWidget;
import com.helpshift.widget.ImageAttachmentWidget;
import com.helpshift.widget.ProfileFormWidget;
import com.helpshift.widget.ProgressBarWidget;
import com.helpshift.widget.TextWidget;
import com.helpshift.widget.Widget;
import com.helpshift.widget.WidgetMediator;

class NewConversationMediator implements WidgetMediator {
    /**
     * Not final: setRenderer can replace it, and every render call uses whichever renderer is
     * current.
     */
    private NewConversationRenderer renderer;
    private final Domain domain;
    private TextWidget descriptionWidget;
    private EmailWidget emailWidget;
    private TextWidget nameWidget;
    private ButtonWidget startConversationButton;
    private ImageAttachmentWidget imageAttachmentWidget;
    private ButtonWidget attachImageButton;
    private ProgressBarWidget progressBarWidget;
    private ProfileFormWidget profileFormWidget;


    NewConversationMediator(NewConversationRenderer renderer, Domain domain) {
        this.renderer = renderer;
        this.domain = domain;
    }

    void setRenderer(NewConversationRenderer renderer) {
        this.renderer = renderer;
    }

    void setDescriptionWidget(TextWidget descriptionWidget) {
        descriptionWidget.setMediator(this);
        this.descriptionWidget = descriptionWidget;
    }

    void setNameWidget(TextWidget nameWidget) {
        nameWidget.setMediator(this);
        this.nameWidget = nameWidget;
    }

    void setEmailWidget(EmailWidget emailWidget) {
        emailWidget.setMediator(this);
        this.emailWidget = emailWidget;
    }

    void setStartConversationButton(ButtonWidget startConversationButton) {
        startConversationButton.setMediator(this);
        this.startConversationButton = startConversationButton;
    }

    void setImageAttachmentWidget(ImageAttachmentWidget imageAttachmentWidget) {
        imageAttachmentWidget.setMediator(this);
        this.imageAttachmentWidget = imageAttachmentWidget;
    }

    void setAttachImageButton(ButtonWidget attachImageButton) {
        attachImageButton.setMediator(this);
        this.attachImageButton = attachImageButton;
    }

    void setProgressBarWidget(ProgressBarWidget progressBarWidget) {
        progressBarWidget.setMediator(this);
        this.progressBarWidget = progressBarWidget;
    }

    /**
     * Unlike the other setters, no mediator is set here and onChanged has no branch for this
     * widget, so it is drawn only by renderAll.
     */
    void setProfileFormWidget(ProfileFormWidget profileFormWidget) {
        this.profileFormWidget = profileFormWidget;
    }

    /**
     * Matches the changed widget by identity against the stored fields; a widget that is not
     * stored here matches nothing and draws nothing.
     */
    @Override
    public void onChanged(final Widget widget) {
        domain.runOnUI(new F() {
            @Override
            public void f() {
                if (widget == descriptionWidget) {
                    renderDescription();
                } else if (widget == nameWidget) {
                    renderName();
                } else if (widget == emailWidget) {
                    renderEmail();
                } else if (widget == startConversationButton) {
                    renderStartNewConversationButton();
                } else if (widget == attachImageButton) {
                    renderAttachImageButton();
                } else if (widget == progressBarWidget) {
                    renderProgressBarWidget();
                    updateAttachImageButtonWidget();
                    updateStartNewConversationButtonWidget();
                    updateImageAttachmentWidget();
                }

                // A new or removed image redraws the preview and recomputes whether the attach
                // button should show.
                if (widget == imageAttachmentWidget) {
                    renderImageAttachment();
                    updateAttachImageButtonWidget();
                }
            }
        });
    }

    /**
     * Draws in a fixed order; every widget field and the renderer must be set, since none of the
     * render methods check for null.
     */
    void renderAll() {
        renderDescription();
        renderName();
        renderEmail();
        renderImageAttachment();
        renderAttachImageButton();
        renderProfileFormWidget();
        renderProgressBarWidget();
        renderStartNewConversationButton();
    }

    private void renderProgressBarWidget() {
        if (progressBarWidget.isVisible()) {
            renderer.showProgressBar();
        } else {
            renderer.hideProgressBar();
        }
    }

    private void renderStartNewConversationButton() {
        if (startConversationButton.isVisible()) {
            renderer.showStartConversationButton();
        } else {
            renderer.hideStartConversationButton();
        }
    }

    private void renderEmail() {
        renderer.setEmail(emailWidget.getText());

        // An invalid-email error takes precedence over an empty one; any other error, or none,
        // clears the shown error.
        if (TextWidget.TextWidgetError.INVALID_EMAIL.equals(emailWidget.getError())) {
            renderer.showEmailInvalidError();
        } else if (TextWidget.TextWidgetError.EMPTY.equals(emailWidget.getError())) {
            renderer.showEmailEmptyError();
        } else {
            renderer.clearEmailError();
        }

        // The required marker is only ever set here, never removed.
        if (emailWidget.isRequired()) {
            renderer.setEmailRequired();
        }
    }

    private void renderDescription() {
        renderer.setDescription(descriptionWidget.getText());

        // Only the empty, special-characters and minimum-length errors are shown, checked in that
        // order; anything else clears the error.
        if (TextWidget.TextWidgetError.EMPTY.equals(descriptionWidget.getError())) {
            renderer.showDescriptionEmptyError();
        } else if (TextWidget.TextWidgetError.ONLY_SPECIAL_CHARACTERS.equals(descriptionWidget.getError())) {
            renderer.showDescriptionOnlySpecialCharactersError();
        } else if (TextWidget.TextWidgetError.LESS_THAN_MINIMUM_LENGTH.equals(descriptionWidget.getError())) {
            renderer.showDescriptionLessThanMinimumError();
        } else {
            renderer.clearDescriptionError();
        }
    }

    private void renderName() {
        renderer.setName(nameWidget.getText());

        if (TextWidget.TextWidgetError.EMPTY.equals(nameWidget.getError())) {
            renderer.showNameEmptyError();
        } else if (TextWidget.TextWidgetError.ONLY_SPECIAL_CHARACTERS.equals(nameWidget.getError())) {
            renderer.showNameOnlySpecialCharactersError();
        } else {
            renderer.clearNameError();
        }
    }

    private void renderImageAttachment() {
        ImagePickerFile imagePickerFile = imageAttachmentWidget.getImagePickerFile();
        // A missing file or an empty file path hides the preview; otherwise the path, original
        // name and original size are shown.
        if (imagePickerFile == null || StringUtils.isEmpty(imagePickerFile.filePath)) {
            renderer.hideImageAttachmentContainer();
        } else {
            renderer.showImageAttachmentContainer(imagePickerFile.filePath, imagePickerFile.originalFileName, imagePickerFile.originalFileSize);
        }

        if (imageAttachmentWidget.isClickable()) {
            renderer.enableImageAttachmentClickable();
        } else {
            renderer.disableImageAttachmentClickable();
        }
    }

    private void renderAttachImageButton() {
        if (attachImageButton.isVisible()) {
            renderer.showImageAttachmentButton();
        } else {
            renderer.hideImageAttachmentButton();
        }
    }

    private void renderProfileFormWidget() {
        if (profileFormWidget.isVisible()) {
            renderer.showProfileForm();
        } else {
            renderer.hideProfileForm();
        }
    }

    /**
     * The attach button shows only when no progress bar is visible and no image path is set; for
     * example, once an image is picked its path is non-empty and the button hides.
     */
    private void updateAttachImageButtonWidget() {
        if (progressBarWidget.isVisible()) {
            attachImageButton.setVisible(false);
        } else {
            attachImageButton.setVisible(StringUtils.isEmpty(imageAttachmentWidget.getImagePath()));
        }
    }

    /**
     * The start button is visible exactly when the progress bar is hidden.
     */
    private void updateStartNewConversationButtonWidget() {
        if (progressBarWidget.isVisible()) {
            startConversationButton.setVisible(false);
        } else {
            startConversationButton.setVisible(true);
        }
    }

    /**
     * The attached image is clickable only while no progress bar is visible.
     */
    private void updateImageAttachmentWidget() {
        imageAttachmentWidget.setClickable(!progressBarWidget.isVisible());
    }
}
