/*
 * Custom RelativeLayout for an achievement bar that holds an achievement type and resets its range
 * line using its inflated child views.
 */
package phone.cleaner.clean.master.cleaner.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class AchievementBar extends RelativeLayout{

    private int achievementType = 0;

    public AchievementBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up both views among this layout's children, so they must be inflated first. It hides
     * the range view and passes ViewUtils.moveLineTag a fixed percentage of 0 whatever points is.
     */
    public void setPoints(long points, View prevAchievement, View nextAchievement) {
        View achievementRangeColor = findViewById(R.id.vAchievementRangeColor);
        achievementRangeColor.setVisibility(View.INVISIBLE);
        View achievementBgColor = findViewById(R.id.vAchBgColor);
        float percentage = 0f;
        ViewUtils.moveLineTag(achievementBgColor, achievementRangeColor, percentage);
    }

    public void setAchievementType(int achievementType){
        this.achievementType = achievementType;
    }
}
