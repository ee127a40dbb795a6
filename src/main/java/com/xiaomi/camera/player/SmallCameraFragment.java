/*
 * Small tile variant: a focusable, highlighted monitor area that opens its device in the host on
 * click, with the down-focus target moved to the retry button or pincode field as those appear.
 */
package com.xiaomi.camera.player;

import android.os.Bundle;
import android.view.View;

import com.yicamera.camera.R;

public class SmallCameraFragment extends BasicCameraFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The border drawable marks which tile has focus.
        monitorLayout.setForeground(getResources().getDrawable(R.drawable.border_highlightable));
        monitorLayout.setFocusable(true);
        monitorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) {
                    ((YiCamerasPlayerActivity) getActivity()).openDevice(device);
                }
            }
        });
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Zero clears the explicit down target, since the retry button is hidden again.
        monitorLayout.setNextFocusDownId(0);
    }

    @Override
    protected void onConnectError(int errorCode, String errorMessage) {
        super.onConnectError(errorCode, errorMessage);
        // Down focus goes to the retry button that showError just made visible.
        monitorLayout.setNextFocusDownId(R.id.ivConnectRetry);
    }

    @Override
    protected void onPincodeShown() {
        super.onPincodeShown();
        monitorLayout.setNextFocusDownId(R.id.pincodeText);
    }
}
