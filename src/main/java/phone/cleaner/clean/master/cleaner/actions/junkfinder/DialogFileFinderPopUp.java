/*
 * Pop-up dialog with four buttons for a found file; it only inflates the layout and exposes the
 * buttons, leaving click handling to the caller through the getters.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import phone.cleaner.clean.master.cleaner.R;

public class DialogFileFinderPopUp extends Dialog {

    private Button btnCheckSameFiles;
    private Button btnCheckAllFilesFromThisFolder;
    private Button btnOpenWith;
    private Button btnDelete;

    public DialogFileFinderPopUp(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
        setContentView(R.layout.dialog_file_finder_pop_up);
        // A tap outside the dialog cancels it.
        setCanceledOnTouchOutside(true);

        // The buttons are looked up only here, and Dialog runs onCreate when it is first shown or
        // created, so the getters return null before that.
        btnCheckSameFiles = findViewById(R.id.btnCheckSameFiles);
        btnCheckAllFilesFromThisFolder = findViewById(R.id.btnCheckAllFilesFromThisFolder);
        btnOpenWith = findViewById(R.id.btnOpenWith);
        btnDelete = findViewById(R.id.btnDeleteThisFile);
    }

    public Button getBtnCheckSameFiles() {
        return btnCheckSameFiles;
    }

    /**
     * Replaces only the stored reference; the button in the layout is unchanged.
     */
    public void setBtnCheckSameFiles(Button btnCheckSameFiles) {
        this.btnCheckSameFiles = btnCheckSameFiles;
    }

    public Button getBtnCheckAllFilesFromThisFolder() {
        return btnCheckAllFilesFromThisFolder;
    }

    public void setBtnCheckAllFilesFromThisFolder(Button btnCheckAllFilesFromThisFolder) {
        this.btnCheckAllFilesFromThisFolder = btnCheckAllFilesFromThisFolder;
    }

    public Button getBtnOpenWith() {
        return btnOpenWith;
    }

    public void setBtnOpenWith(Button btnOpenWith) {
        this.btnOpenWith = btnOpenWith;
    }

    public Button getBtnDelete() {
        return btnDelete;
    }

    public void setBtnDelete(Button btnDelete) {
        this.btnDelete = btnDelete;
    }


}
