/*
 * Shows a full-screen dialog with a zoomable image taken from one fixed file in the app cache
 * directory, or a placeholder drawable when that file is absent. The theme is set in onCreate,
 * before the dialog window exists, and the window background is set when the view is inflated.
 * onViewCreated then wires the close button and picks the image source.
 */
package sellalix.ru.wms4client.Work;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import sellalix.ru.wms4client.R;

public class ImageDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the full-screen theme to
        // apply to its window.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_image_dialog);
        return inflater.inflate(R.layout.dialog_fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        PhotoView photoView = view.findViewById(R.id.photo_view);

        // The path is rebuilt from the cache directory each time the view is created, so the
        // dialog shows whatever file was last written there.
        File imageFile = new File(getContext().getCacheDir().getAbsolutePath() + "/image/image");
        if (imageFile.exists()){
            photoView.setImageURI(Uri.parse(imageFile.getAbsolutePath()));
        } else {
            photoView.setImageResource(R.drawable.empty_server_image);
        }
    }
}
