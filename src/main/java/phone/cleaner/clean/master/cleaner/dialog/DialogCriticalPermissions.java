/*
 * Shows one app's icon, name and permission text in a dialog with no title bar; a tap on the root
 * layout or outside the dialog closes it. The layout is inflated only in onCreate. setUpViews
 * finds its views by id, so it must be called after the dialog is shown; before that, findViewById
 * finds nothing.
 */
package phone.cleaner.clean.master.cleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;

public class DialogCriticalPermissions extends Dialog {

    private RelativeLayout reLaAll;
    private ImageView ivAppIcon;
    private TextView tvAppName;
    private TextView tvPermissions;

    public DialogCriticalPermissions(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call stays above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_critical_permissions);

        setCanceledOnTouchOutside(true);
    }

    public void setUpViews(Drawable icon, String appName, String permissions) {

        ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvPermissions = (TextView) findViewById(R.id.tvPermissions);
        reLaAll = (RelativeLayout) findViewById(R.id.reLaAll);

        ivAppIcon.setImageDrawable(icon);
        tvAppName.setText(appName);
        tvPermissions.setText(permissions);

        reLaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed on a Dialog cancels it, so a tap anywhere on the content closes
                // the dialog the same way the back key does.
                onBackPressed();
            }
        });
    }

    private Dialog getInstance(){return getInstance();}

}
