package cn.melrenia.qjm.ui.fragment.base;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.xutils.x;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

/**
 * The common base of the bottom sheets: inflates the sheet's layout, binds its head (title, save
 * and close buttons) and then calls initView.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * The application, which keeps the login session the sheets change.
     */
    protected AppContext appContext;
    protected View rootView;
    protected TextView titleView;
    protected View saveButton;
    protected View closeButton;
    protected boolean restored;

    @LayoutRes
    protected int getLayoutResId() {
        // Zero means no layout, and the superclass then decides the view.
        return 0;
    }

    /**
     * Called once the view exists and the head is bound.
     */
    protected void initView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        restored = savedInstanceState != null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Any of the head views is null when the layout has no such id. Only closeButton is
        // checked here, so subclasses must check titleView and saveButton before using them.
        titleView = view.findViewById(R.id.head_title);
        saveButton = view.findViewById(R.id.head_save);
        closeButton = view.findViewById(R.id.head_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> dismiss());
        }
        // This runs after the head is bound, so subclasses can use titleView, saveButton and
        // closeButton.
        initView(savedInstanceState);
    }

    /**
     * Shows the hint in an input and limits its length.
     */
    protected void setupInputField(EditText input, String hint, int maxLength) {
        if (input != null) {
            input.setHint(hint);
            // setFilters replaces every filter the input had, including a maximum length set in
            // the layout.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * Whether the user may drag the sheet down to close it.
     */
    protected void setDraggable(boolean draggable) {
        Dialog dialog = getDialog();
        // Nothing happens while there is no dialog, or when the dialog is not a BottomSheetDialog.
        if (dialog instanceof BottomSheetDialog) {
            ((BottomSheetDialog) dialog).getBehavior().setDraggable(draggable);
        }
    }
}
