package com.hy.minifetion.emotion;

/**
 * Implemented by the host activity to receive emotions clicked in EmotionGridFragment.
 */
public interface EmotionSelectListener
{
    /**
     * Fired when emotion item clicked.
     * 
     * @param emotion The emotion clicked.
     */
    void onEmotionSelected(Emotion emotion);
}
