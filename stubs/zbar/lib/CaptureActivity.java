// Stand-in for the ZBar scanner screen zbar.lib.CaptureActivity (plain screen; scans nothing).
package zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText("扫一扫");
        setContentView(titleView);
    }

    @Override
    public void onBackPressed() {
        // Callers only ever get RESULT_CANCELED with no data, never a scanned code.
        setResult(RESULT_CANCELED);
        finish();
    }
}
