/*
 * Holder for a scan panel row with a loading-capable scan button, an open-image button and a close
 * button, all injected by xUtils in the base constructor.
 */
package app.viewholder;

import android.view.View;
import android.widget.Button;

import cn.qjm.fym.R;

import com.ixnoza.loadingbutton.LoadingButton;

import org.xutils.view.annotation.ViewInject;

public class ScanViewHolder extends ClickableViewHolder {
    @ViewInject(R.id.btn_qr_scan)
    public LoadingButton scanButton;
    @ViewInject(R.id.btn_openImage)
    public Button openImageButton;
    @ViewInject(R.id.btn_close)
    public Button closeButton;
    public ScanViewHolder(View view) {
        super(view);
    }
}
