package com.sonyericsson.j2.content;

/**
 * AEA that is shown when there is no event to display in LWM2.
 *
 */
public class NoEventsAea extends ControlAea {

    private final AhaImageFactory mImageFactory;

    /**
     * Constructs an instance of this class.
     *
     * @param configuration Configuration for this AEA
     * @param imageFactory The image factory
     */
    public NoEventsAea(final Aea configuration, final AhaImageFactory imageFactory) {
        super(configuration);
        mImageFactory = imageFactory;
    }

    @Override
    public void onResume() {
        // A new image is created on each resume rather than reused.
        getControlImageQueue().enqueueControlImage(mImageFactory.createNoEventsImage());
    }
}
