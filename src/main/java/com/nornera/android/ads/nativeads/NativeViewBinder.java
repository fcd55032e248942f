package com.nornera.android.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.private_.ViewValidator;
import com.nornera.android.core.log.DevLogger;

/**
 * NativeViewBinder maps the views of a native ad.
 * It allows to set which views will be used and populated with the ad content.
 */
public class NativeViewBinder
{
    private View mContainer;
    private TextView mTitle;
    private TextView mHighlight;
    private TextView mDescription;
    private TextView mCallToAction;
    private TextView mExpirationText;
    private ImageView mImage;
    private ImageView mIcon;

    /**
     * Get the main container view
     *
     * @return A {@link android.view.View} that is the parent of all elements
     */
    public View getContainer()
    {
        return mContainer;
    }

    /**
     * Get the title of the ad.
     *
     * @return The title of the advertisement
     */
    public TextView getTitle()
    {
        return mTitle;
    }

    /**
     * The highlight (aka pre-text)
     *
     * @return The pre-text text that will be shown preceding the title
     */
    public TextView getHighlightText()
    {
        return mHighlight;
    }

    /**
     * The description of the ad.
     *
     * @return The description of the advertisement
     */
    public TextView getDescription()
    {
        return mDescription;
    }

    /**
     * The call to action string.
     *
     * @return A view that will be the ad call to action.
     */
    public TextView getCallToAction()
    {
        return mCallToAction;
    }

    /**
     * The expiration string.
     *
     * @return A view that will show the expiration text.
     */
    public TextView getExpirationText()
    {
        return mExpirationText;
    }

    /**
     * The content image of the ad.
     *
     * @return An {@link android.widget.ImageView} that will show the ad content
     * image
     */
    public ImageView getImage()
    {
        return mImage;
    }

    /**
     * The icon image of the ad.
     *
     * @return An {@link android.widget.ImageView} that will show the ad icon
     */
    public ImageView getIcon()
    {
        return mIcon;
    }

    public NativeViewBinder(Builder builder)
    {
        mContainer = builder.container;
        mTitle = builder.title;
        mHighlight = builder.highlight;
        mDescription = builder.description;
        mCallToAction = builder.callToAction;
        mExpirationText = builder.expirationText;
        mImage = builder.image;
        mIcon = builder.icon;
    }

    public static class Builder
    {
        private View container;
        private TextView title;
        private TextView highlight;
        private TextView description;
        private TextView callToAction;
        private TextView expirationText;
        private ImageView image;
        private ImageView icon;
        private NativeAdViewMapper viewMapper;

        /**
         * Set the value for the container property
         *
         * @param container The view that serves as container for all elements
         * @return A builder instance for chaining method calls
         */
        public Builder setContainer(View container)
        {
            this.container = container;
            return this;
        }

        /**
         * Set the value for the title property
         *
         * @param title The view that is the ad title
         * @return A builder instance for chaining method calls
         */
        public Builder setTitle(TextView title)
        {
            this.title = title;
            return this;
        }

        /**
         * Set the value for the description property
         *
         * @param description The view that is the ad description
         * @return A builder instance for chaining method calls
         */
        public Builder setDescription(TextView description)
        {
            this.description = description;
            return this;
        }

        /**
         * Set the value for the pre-text property
         *
         * @param highlight The view that is the preText
         * @return A builder instance for chaining method calls
         */
        public Builder setHighlight(TextView highlight)
        {
            this.highlight = highlight;
            return this;
        }

        /**
         * Set the value for the CTA property
         *
         * @param callToAction The view that is the CTA
         * @return A builder instance for chaining method calls
         */
        public Builder setCallToAction(TextView callToAction)
        {
            this.callToAction = callToAction;
            return this;
        }

        /**
         * Set the value for the expiration text property
         *
         * @param expirationText The view that is the expiration text
         * @return A builder instance for chaining method calls
         */
        public Builder setExpirationText(TextView expirationText)
        {
            this.expirationText = expirationText;
            return this;
        }

        /**
         * Set the value for the image property
         *
         * @param image The view that is the image
         * @return A builder instance for chaining method calls
         */
        public Builder setImage(ImageView image)
        {
            this.image = image;
            return this;
        }

        /**
         * Set the value for the icon property
         *
         * @param icon The view that is the icon
         * @return A builder instance for chaining method calls
         */
        public Builder setIcon(ImageView icon)
        {
            this.icon = icon;
            return this;
        }

        /**
         * Set the mapper containing the mapped views
         *
         * @param viewMapper The mapper instance containing the views of this
         *                   {@link NativeViewBinder}
         * @return A builder instance for chaining method calls
         */
        public Builder setMapper(NativeAdViewMapper viewMapper)
        {
            this.viewMapper = viewMapper;
            return this;
        }

        /**
         * Checks the views gathered so far, logging the first problem it finds. Container and
         * title are required, and every set view must be a subview of the container. Highlight,
         * description, call to action, expiration, image and icon may be null.
         */
        public boolean isValid()
        {
            if (container == null)
            {
                DevLogger.e("The container View cannot be null");
                return false;
            }

            if (title == null)
            {
                DevLogger.e("The title TextView cannot be null");
                return false;
            }

            // This only logs. Having neither an image nor an icon does not make the binder
            // invalid, although the exception message in build says it does.
            if (image == null && icon == null)
            {
                DevLogger.e("It is necessary to set either the icon or content image");
            }

            // Only the title is passed false, so it may not be null here; the others pass true and
            // may be absent.
            if (!ViewValidator.isValidSubview(container, title, false) || !ViewValidator.isValidSubview(container, highlight, true)
                || !ViewValidator.isValidSubview(container, description, true) || !ViewValidator.isValidSubview(container, callToAction, true)
                || !ViewValidator.isValidSubview(container, expirationText, true) || !ViewValidator.isValidSubview(container, image, true)
                || !ViewValidator.isValidSubview(container, icon, true))
            {
                return false;
            }

            return true;
        }

        /**
         * Overwrites every view set one by one with a lookup by the mapper's ids inside the
         * container. An id the layout lacks leaves that field null. The casts throw
         * ClassCastException if an id names a view of another type.
         */
        private void extractViewsFromMapper()
        {
            if (container != null)
            {
                title = (TextView) container.findViewById(viewMapper.getTitleId());
                description = (TextView) container.findViewById(viewMapper.getDescriptionId());
                highlight = (TextView) container.findViewById(viewMapper.getHighlightId());
                callToAction = (TextView) container.findViewById(viewMapper.getCallToActionId());
                expirationText = (TextView) container.findViewById(viewMapper.getExpirationTextId());
                image = (ImageView) container.findViewById(viewMapper.getImageId());
                icon = (ImageView) container.findViewById(viewMapper.getIconId());
            }
        }

        /**
         * Views taken from a mapper replace ones set directly, and they are looked up before
         * validation so the mapped views are the ones checked.
         */
        public NativeViewBinder build()
        {
            if (viewMapper != null)
            {
                extractViewsFromMapper();
            }

            if (!isValid())
            {
                throw new IllegalArgumentException("The container view can't be null " +
                    "and it is necessary to set at least the title label and either the icon or content image. " +
                    "Also, every subview must be a descendent of the container view.");
            }

            return new NativeViewBinder(this);
        }
    }
}
