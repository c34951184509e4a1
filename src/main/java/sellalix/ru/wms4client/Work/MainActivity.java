/*
 * Hosts the main work screen as the view side of a presenter and forwards lifecycle, permission,
 * activity-result and key events to one static presenter. It also runs the photo workflow. It
 * launches the camera into a cache file, loads and rotates the result, keeps it in an in-memory
 * cache, sends it to a SOAP service as Base64 JPEG and updates the matching ImageView. Results
 * return through onActivityResult: code 101 adds a new picture and 102 replaces one. Shared state
 * lives in AppData, including isExit, which tells onStop whether the user is leaving or only one
 * of this screen's child activities was opened.
 */
package sellalix.ru.wms4client.Work;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.ScanActivity;
import sellalix.ru.wms4client.DatePickingActivity;
import sellalix.ru.wms4client.ImageCache;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.Network.StatusNowThread;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SOAP.SOAP;
import sellalix.ru.wms4client.Start.AppUpdateUtils;

public class MainActivity extends AppCompatActivity implements MainContract.View {

    /**
     * Request code for the unknown-sources settings screen; when it returns, onActivityResult
     * checks the permission again and starts the install if it is now granted.
     */
    private static final int NON_MARKET_INSTALL_PERMISSION = 555;

    /**
     * Static and replaced on every onCreate, so it always points to the presenter of the most
     * recently created instance; onStop casts it to MainPresenter for the status thread.
     */
    public static MainContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed as the default handler for every thread in the process and replaces whatever
        // default handler was set before. Any uncaught throwable is appended with a timestamp to
        // crash.txt in the crash directory under the app's external files dir.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                File directory;
                directory = getExternalFilesDir(null);
                final String path = directory.getAbsolutePath() + getString(R.string.crashDirectory);
                File file = new File(path);
                if (!file.exists()) {
                    // If the crash directory cannot be created, the crash is not recorded.
                    if (!file.mkdirs()) return;
                }
                try {
                    File crashFile;
                    crashFile = new File(file, "crash.txt");
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    final Date currentDate = new Date();
                    String log = dateFormat.format(currentDate);
                    // Opened in append mode so earlier entries are kept; each entry starts on a
                    // new line as "date - trace".
                    BufferedWriter buf = new BufferedWriter(new FileWriter(crashFile, true));
                    buf.newLine();
                    buf.write(log + " - " + stringWriter.toString());
                    buf.close();
                } catch (IOException fe) {
                    fe.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(t, e);
            }
        });

        // Zero means AppData has no width yet, so the width is measured only once per process;
        // getDisplayWidth stores it in preferences and in AppData.
        if (AppData.UI_DisplayWidth == 0) getDisplayWidth();

        // The presenter is created before the update prompt and the camera handler, because both
        // later flows call into it.
        mPresenter = new MainPresenter(this);
        mPresenter.onCreate();

        Intent intent = getIntent();
        // The launching intent sets this extra to show the install prompt over the work screen.
        if (intent.getBooleanExtra("showUpdateAlert", false)) {
            showInstallAlert();
        }

        // Other code can open the camera by posting a message whose what field is the request
        // code; the handler holds this activity only weakly.
        AppData.cameraHandler = new IncomingHandler(this);

        //Работа с кэшем
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final int memClass = am.getMemoryClass();
        // One eighth of the per-app memory class, converted from megabytes to bytes. For example,
        // a memory class of 192 gives 1024*1024*192/8 = 25165824 bytes, which is 24 MB.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        AppData.imageCache = new ImageCache(cacheSize);

        // Reset on every onCreate; setImageBitmap appends each element id it caches.
        AppData.ImageId_list = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once back in the foreground, the next stop is taken as the user leaving. Methods that
        // start child activities clear this flag first so their stop is ignored.
        AppData.isExit = true;
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    protected void onStop() {
        // Only a stop that was not caused by this screen's own child activities (camera, scanner,
        // date picker) marks a reconnect as required, marks the terminal inactive and reports the
        // status on a background thread.
        if (AppData.isExit) {
            AppData.reconnectRequired = true;
            AppData.activeTSD = false;
            StatusNowThread nowThread = new StatusNowThread((MainPresenter) mPresenter);
            nowThread.start();
        }
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The presenter receives the result before the superclass does.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showInstallAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_alert_dialog_title);
        builder.setMessage(R.string.update_alert_dialog_message);
        // If installs from this app are already allowed, the update is installed at once.
        // Otherwise the settings screen opens, and onActivityResult retries the install when it
        // returns with NON_MARKET_INSTALL_PERMISSION.
        builder.setPositiveButton(R.string.update_alert_dialog_insatall_btn, (dialog, which) -> {
            if (checkNonMarketPermission()) {
                AppUpdateUtils updateUtils = new AppUpdateUtils();
                updateUtils.installUpdate(this);
            } else {
                requestNonMarketPermission();
            }
        });
        builder.setNegativeButton(R.string.update_alert_dialog_cancel_btn, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    private boolean checkNonMarketPermission() {
        boolean isInstallingPermissionGranted = false;

        // From Android 8.0 the permission is per app and is read from the package manager. Older
        // versions read the global unknown-sources setting, where 1 means enabled. A missing
        // setting is logged and counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInstallingPermissionGranted = this.getPackageManager().canRequestPackageInstalls();
        } else {
            try {
                if (Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                    isInstallingPermissionGranted = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Update", "error:" + e);
            }
        }

        return isInstallingPermissionGranted;
    }

    private void requestNonMarketPermission() {
        // Opens the settings screen only when the permission is not yet granted: the per-app
        // unknown-sources screen on Android 8.0 and later, the general security settings before
        // that. Both use the same request code, so onActivityResult re-checks in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!this.getPackageManager().canRequestPackageInstalls()) {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, NON_MARKET_INSTALL_PERMISSION);
            }
        } else {
            try {
                int result = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                if (result != 1) {
                    startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), NON_MARKET_INSTALL_PERMISSION);
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Update", "error:" + e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The presenter receives every result first, including the scanner (777) and date picker
        // (106) codes started in this class; the picture and install codes are then handled here.
        mPresenter.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera does not return RESULT_OK, so the layout is left unchanged. Code 102
        // comes from the retake dialog in draw_NewPicture; 101 reaches openCamera from its caller.
        if (requestCode == AppConstants.REQUEST_CODE_NEW_PICTURE && resultCode == RESULT_OK) {
            draw_NewPicture();
        } else if (requestCode == AppConstants.REQUEST_CODE_EDIT_PICTURE && resultCode == RESULT_OK) {
            editPicture();
        } else if (requestCode == NON_MARKET_INSTALL_PERMISSION) {
            if (checkNonMarketPermission()) {
                AppUpdateUtils updateUtils = new AppUpdateUtils();
                updateUtils.installUpdate(this);
            }

        }
    }

    @Override
    public FragmentManager getAppFragmentManager() {
        return getSupportFragmentManager();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // The presenter sees every key event first; only events it does not consume go through the
        // normal dispatch.
        if (!mPresenter.dispatchKeyEvent(event)) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    /**
     * Метод для получения ширины экрана телефона
     */
    private void getDisplayWidth() {
        // Reads the default display size in pixels; x is the width in the orientation the screen
        // had at the first onCreate.
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int UI_DisplayWidth = size.x;

        AppData.editPref("displayWidth", UI_DisplayWidth);
        AppData.UI_DisplayWidth = UI_DisplayWidth;
    }

    /**
     * Нажатие кнопки "Камера" вызывает переход в активити ScanActivity
     */
    public void btnCameraOnClick(View view) {
        // Devices without a camera get a toast instead of an activity launch.
        if (AppData.hasCamera) {
            if (AppData.logSaveBarcode)
                Logger.saveEvent("Штрихкод. Запуск приложения для сканирования");
            AppData.scanQRCode = true;
            // Cleared so the onStop caused by the scanner does not run the exit handling.
            AppData.isExit = false;
            //Запуск нового активити
            startActivityForResult(new Intent(this, ScanActivity.class), AppConstants.LAUNCH_SCAN_ACTIVITY);
        } else {
            Toast.makeText(this, getString(R.string.camera_is_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    public void btnCalendarOnClick(View view) {
        // The button's tag must hold the target EditText for this cast; it is kept in
        // AppData.UI_Focus while the date picker is open.
        AppData.UI_Focus = (EditText) view.getTag();
        AppData.isExit = false;
        startActivityForResult(new Intent(this, DatePickingActivity.class), AppConstants.REQUEST_DATE_PICKING);
    }

    public void Event_Form(View view) {

    }

    /**
     * Открывает приложение камера для съемки
     */
    public void openCamera(int requestCode) {
        if (AppData.hasCamera) {
            // Without the camera permission nothing is launched; the permission is requested with
            // code 104 instead.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //Если есть разрешение, работаем с камерой
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = getExternalCacheDir();
                // Every capture uses the same file name in the external cache directory, so each
                // new photo overwrites the previous one. loadPicture reads this file through
                // AppData.outputFileUri.
                File file = new File(dir, "CameraImage" + ".JPEG");

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AppData.outputFileUri = FileProvider.getUriForFile(this, "sellalix.ru.wms4client.prof", file);
                } else {
                    AppData.outputFileUri = Uri.fromFile(file);
                }

                // Cleared so the camera app coming to the foreground does not run the exit
                // handling in onStop.
                AppData.isExit = false;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, AppData.outputFileUri);
                startActivityForResult(intent, requestCode);
            } else {
                //Если разрешения нет, запрашиваем у пользователя
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, AppConstants.PERMISSION_REQUEST_CAMERA);
            }
        } else {
            Toast.makeText(this, getString(R.string.camera_is_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    //Редактирование изображения
    public void editPicture() {
        // The click dialog stored this element id before it opened the camera with code 102.
        final ImageView imageView = findViewById(AppData.UI_currentElementId);

        if (imageView != null) {
            // The placeholder shows while the new photo loads. mCreatePicture is false, so
            // sendPicture edits the server picture whose id is in the view's tag instead of adding
            // a new one.
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.empty_picture));
            setImageBitmap(AppData.currentCollectionName, AppData.UI_currentElementId, false);
        }
    }

    //Удаление изображения
    public void deletePicture(final View mView) {
        final Thread deleteThread = new Thread() {
            @Override
            public void run() {
                // The view id maps back to its collection name through AppData.UI_Elements, which
                // setElementId fills; the view's tag holds the server picture id.
                final int mElementId = mView.getId();
                final String mCollectionName = AppData.UI_Elements.getAsString(Integer.toString(mElementId));
                final String mPictureId = (String) mView.getTag();
                final String finalResponseId;

                // An empty tag means the image has no server id. No request is sent, and since
                // both ids are then empty, the view is removed locally.
                if (!mPictureId.isEmpty()) {
                    final SoapObject response = SOAP.DeletePicture(mCollectionName, mPictureId);
                    if (response != null) {
                        finalResponseId = response.getPropertyAsString("PictureId");
                    } else finalResponseId = "";
                } else finalResponseId = "";

                // The network call runs on this background thread, but views may only be changed
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion counts as done only when the service returns the same picture
                        // id. The cached bitmap and the view are then removed from the collection
                        // layout, which is found by its tag.
                        if (mPictureId.equals(finalResponseId)) {
                            AppData.imageCache.remove(mElementId);
                            ((LinearLayout) mPresenter.getBaseLinearLayout().findViewWithTag(mCollectionName)).removeView(mView);
                        } else {
                            mPresenter.showError(getString(R.string.error_delete));
                        }
                    }
                });
            }
        };
        deleteThread.start();
    }

    //Поворот изображения
    public Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filter set to true the rotated copy is smoothed; at 90 degrees its width and height
        // are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    //Загрузка изображения в память
    public void setImageBitmap(final String mCollectionName, final int mElementId, final boolean mCreatePicture) {
        final Thread setImage = new Thread() {
            @Override
            public void run() {
                // Always reads the shared capture file, so only the most recent photo can be
                // loaded.
                final Bitmap loadBitmap = loadPicture(AppData.outputFileUri);
                // Every photo is turned by a fixed 90 degrees, whatever orientation the camera
                // saved it in.
                final Bitmap rotated = loadBitmap != null ? RotateBitmap(loadBitmap, 90) : null;
                if (rotated != null) {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The cached bitmap is the JPEG-quality-50 version of the rotated photo. The
                    // old entry for this element is removed before the new one is stored.
                    rotated.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    final Bitmap bitmapFromStream = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                    AppData.imageCache.remove(mElementId);
                    AppData.imageCache.setBitmapToMemory(mElementId, bitmapFromStream);
                    AppData.ImageId_list.add(mElementId);
                }
                // If the view is gone by the time loading ends, nothing is shown or sent. A failed
                // load shows the error drawable; otherwise sending starts and reads the bitmap
                // just cached.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ImageView imageView = findViewById(mElementId);
                        if (imageView != null) {
                            if (rotated == null) {
                                mPresenter.showError(getString(R.string.error_picture));
                                imageView.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.empty_picture_error));
                            } else {
                                sendPicture(mCollectionName, mElementId, mCreatePicture);
                            }
                        }
                    }
                });
            }
        };
        setImage.start();
    }

    //Загрузка изображения
    public Bitmap loadPicture(Uri uri) {
        Bitmap bitmap = null;
        try {
            // The first attempt decodes at full size. Only an OutOfMemoryError leads to a retry
            // with inSampleSize 4, a quarter of the width and height, so 4000x3000 becomes
            // 1000x750. A missing file leaves the result null.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (OutOfMemoryError error) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            try {
                InputStream bitMapStream;
                bitMapStream = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(bitMapStream, null, options);
            } catch (OutOfMemoryError error1) {
                // If even the reduced decode runs out of memory, an error is shown and null is
                // returned.
                mPresenter.showError(getString(R.string.error_memory));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //Отправка изображения
    public void sendPicture(final String mCollectionName, final int mElementId, final boolean mCreatePicture) {
        final Thread sendPicture = new Thread() {
            @Override
            public void run() {
                // The tag holds the server picture id; it is empty for a picture that has never
                // been sent.
                final ImageView imageView = findViewById(mElementId);
                String mPictureId;

                if (imageView != null)
                    mPictureId = (String) imageView.getTag();
                else mPictureId = "";

                final Bitmap bitmap = AppData.imageCache.getBitmapFromMemory(mElementId);
                final String encodeData;
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The cached bitmap is compressed again at quality 50 and sent as Base64 text.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                encodeData = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                final SoapObject response;
                // A new picture, or one without a server id, is added; otherwise the existing id
                // is edited. The returned PictureId replaces the local one, and a null response
                // leaves the id as it was.
                if (mCreatePicture || mPictureId.isEmpty()) {
                    response = SOAP.AddPicture(mCollectionName, encodeData);
                    if (response != null)
                        mPictureId = response.getPropertyAsString("PictureId");
                } else {
                    response = SOAP.EditPicture(mCollectionName, mPictureId, encodeData);
                    if (response != null)
                        mPictureId = response.getPropertyAsString("PictureId");
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The thumbnail is decoded from the same JPEG bytes with inSampleSize 8, an eighth
                // of the width and height, so 3000x4000 shows as 375x500.
                options.inSampleSize = 8;
                final Bitmap selectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), null, options);
                final String mFinalPictureId = mPictureId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final ImageView imageView2 = findViewById(mElementId);
                            if (imageView2 != null) {
                                // A null or empty id means the upload gave no id, so the error
                                // drawable is shown. Otherwise the id goes into the tag, where
                                // later retakes and deletes read it.
                                if (mFinalPictureId == null || mFinalPictureId.isEmpty()) {
                                    mPresenter.showError(getString(R.string.error_download));
                                    imageView2.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.empty_picture_error));
                                } else {
                                    imageView2.setTag(mFinalPictureId);
                                    imageView2.setImageBitmap(selectedImage);
                                }
                            }
                        } catch (Exception ignored) {
                            Log.d("sendPicture", "Ошибка отображения изображения");
                        }
                    }
                });
            }
        };

        sendPicture.start();
    }

    //Отрисовка нового изображения
    private void draw_NewPicture() {
        // The collection's container is found by its tag in the base layout; if it is missing, no
        // picture is added.
        LinearLayout mLayout = (LinearLayout) mPresenter.getBaseLinearLayout().findViewWithTag(AppData.currentCollectionName);
        if (mLayout != null) {

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            ImageView image = new ImageView(this);
            image.setBackgroundResource(R.drawable.picture_item);
            image.setPadding(10, 10, 10, 10);
            image.setLayoutParams(lparams);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Gives the view the next global id and records its collection, so click handlers can
            // recover the collection name from the view id.
            setElementId(image, AppData.currentCollectionName);
            // No server id yet: sendPicture and deletePicture read an empty tag as "never sent".
            image.setTag("");
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.empty_picture));

            final Context mContext = this;

            // A tap asks whether to retake the photo. Confirming stores this view's id and
            // collection and opens the camera with code 102, whose result goes to editPicture.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View mView) {
                    android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(mContext);
                    mBuilder.setMessage(R.string.error_picture2);
                    mBuilder.setPositiveButton(R.string.activity_work_dialog_updateSettingYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            AppData.UI_currentElementId = mView.getId();
                            AppData.currentCollectionName = AppData.UI_Elements.getAsString(Integer.toString(AppData.UI_currentElementId));
                            openCamera(AppConstants.REQUEST_CODE_EDIT_PICTURE);
                        }
                    });
                    mBuilder.setNegativeButton(R.string.activity_work_dialog_updateSettingNo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    mBuilder.show();
                }
            });

            // A long press asks whether to delete the picture. It returns false, so the long press
            // is not marked as consumed.
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View mView) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dell_picture);
                    builder.setPositiveButton(R.string.activity_work_dialog_updateSettingYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            deletePicture(mView);
                        }
                    });
                    builder.setNegativeButton(R.string.activity_work_dialog_updateSettingNo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return false;
                }
            });
            // The new image goes right after the collection's caption (index 1), or first when the
            // collection has no caption, so the newest picture comes first.
            mLayout.addView(image, mLayout.getChildAt(0) instanceof TextView ? 1 : 0);
            // Passing mCreatePicture as true makes sendPicture add a new server picture.
            setImageBitmap(AppData.currentCollectionName, image.getId(), true);
        }
    }

    private void setElementId(View view, String mCollectionName) {
        // Ids come from one global counter that is incremented before each use; the id as a string
        // is the key in AppData.UI_Elements.
        AppData.UI_ElementId = AppData.UI_ElementId + 1;
        view.setId(AppData.UI_ElementId);
        AppData.UI_Elements.put(Integer.toString(AppData.UI_ElementId), mCollectionName);
    }

    public void closeApplication() {
        // Finishes this activity and every activity below it in the same task.
        finishAffinity();
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a destroyed activity in
     * memory.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<MainActivity> mTarget;

        IncomingHandler(MainActivity target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message's what field is passed straight to openCamera as the request code;
            // onActivityResult treats 101 as a new picture and 102 as a replacement.
            mTarget.get().openCamera(msg.what);
        }
    }
}
