/*
 * Shows the user's simulations, the documents attached to the chosen one in a cover-flow pager,
 * and lets the user photograph new documents and upload the unsent ones. Every server call goes
 * through ApiTaskRequest with a numeric id. A starter method creates the task, onStartApiRequest
 * shows a shared waiting dialog, onRunApiRequest performs the CgiFinanceApi call chosen by that
 * id, and onStopApiRequest handles the result by the same id. Loading is a chain: the 1800 result
 * sets mSimulationID and then starts the 2200 document request and the 3000 category request. The
 * save button and the 1700 result handler share mListDocument, index, mDocument, image64 and
 * imageExtension, and use them to upload documents one after another.
 */
package com.android.orca.cgifinance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.CgiFinanceResponse;
import com.android.orca.cgifinance.distant.GetListCategorie;
import com.android.orca.cgifinance.distant.GetListSimulationsIds;
import com.android.orca.cgifinance.distant.MultipartUtility;
import com.android.orca.cgifinance.model.Categorie;
import com.android.orca.cgifinance.model.Document;
import com.android.orca.cgifinance.model.DocumentsBySimulation;
import com.android.orca.cgifinance.model.Message;
import com.android.orca.cgifinance.model.Piece;
import com.android.orca.cgifinance.model.Simulation;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.model.SousCategorie;
import com.android.orca.cgifinance.model.TypeDocument;
import com.android.orca.cgifinance.model.getListeDocumentsBySimulationReponse;
import com.android.orca.cgifinance.scan_doc.ScanDocumentActivity;
import com.android.orca.cgifinance.utils.ApiTaskRequest;
import com.android.orca.cgifinance.utils.ImageManipulation;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.ClickableViewPager;
import com.android.orca.cgifinance.widget.CoverFlowAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import com.android.orca.cgifinance.widget.SpinnerArrayCategorieAdapter;
import com.android.orca.cgifinance.widget.SpinnerArrayPieceAdapter;
import com.android.orca.cgifinance.widget.SpinnerArraySousCategorieAdapter;
import com.android.orca.cgifinance.widget.coverflow.AbstractCoverFlowAdapter;
import com.android.orca.cgifinance.widget.coverflow.CoverFlowContainer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * The activity is its own task listener, click listener and simulation-dialog listener. So one
 * onClick switch on view ids, and the id switches in the three API callbacks, route every event on
 * this screen.
 */
public class ScanActivity extends FragmentActivity implements ApiTaskRequest.ApiTaskRequestListener, View.OnClickListener, MyDialogFragment.DialogSimulationListener {

    /**
     * Request code shared by the system camera intent and ScanDocumentActivity, so
     * onActivityResult first handles both captures the same way and only then branches on mManuel.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Holds only the most recently started task, because every starter method overwrites it.
     */
    private AsyncTask<String, String, CgiFinanceResponse> mTask;
    /**
     * Id of the current simulation as a string. onRunApiRequest reads it for the upload, document
     * and category requests, and performSaveImage parses it back to a long for each new Document.
     */
    private String mSimulationID;
    /**
     * Position in the sorted mListSimulation; case 2200 reads the client type of the simulation at
     * this position.
     */
    private int mSelectedSimulationPosition;
    private Simulation mSimulation;
    private Document mDocument;
    /**
     * Payload and extension of the document being uploaded. They are set just before each saveDoc
     * call so the 1700 request sends that document's data.
     */
    String image64, imageExtension;
    /**
     * Position in mListDocument of the document being uploaded. It moves past each document once
     * its upload succeeds and goes back to 0 when the sequence ends.
     */
    private int index = 0;
    /**
     * Simulation passed under the intent extra "simulation"; when present, case 1800 shows it
     * instead of the first listed simulation.
     */
    private SimulationResultat mSimulationResultat;
    private ArrayList<TypeDocument> mArrayTypeDocument;
    /**
     * Candidate type lists; case 2200 copies one of these two references into mArrayTypeDocument
     * according to the simulation's client type.
     */
    private ArrayList<TypeDocument> mArrayTypeDocumentProf;
    private ArrayList<TypeDocument> mArrayTypeDocumentPart;
    private ArrayList<Simulation> mListSimulation;
    /**
     * Documents shown in the pager, both fetched and added locally. A document counts as unsent
     * while getEnvoye() returns 0, and only those are uploaded or offered for deletion.
     */
    private ArrayList<Document> mListDocument;
    private CoverFlowContainer mContainer;
    /**
     * Single shared waiting dialog. onStartApiRequest creates it only when this is null, so every
     * dismissal also resets it to null.
     */
    private MyDialogFragment mWaitingDialog;
    private Button mSpSimulation;
    /**
     * Document under the pager, updated while scrolling and after deletions; the delete action
     * removes this one.
     */
    private Document mSelectedDocument;
    /**
     * Passed to Utils.getOutputMediaFileUri when a capture builds its target uri.
     */
    private long mIdSimulation;
    private ClickableViewPager pager;
    private AbstractCoverFlowAdapter adapter;
    private Spinner mSpTypeDocument;
    private ImageView mBtnPhoto;
    private EditText etNom, etPrenom, etDate;
    /**
     * Preview bitmap and base64 content of the last captured photo, both filled by
     * performSaveImage from the file saved for that capture.
     */
    private Bitmap mBitmap;
    private String mPhoto64;
    private static final int REQUEST_CAMERA = 123;
    /**
     * True while the simulation from the intent should be shown instead of the first listed one;
     * choosing a simulation in the picker dialog clears it.
     */
    private Boolean isChargement = false;
    /**
     * Photo prepared for the add button. Null means no photo has been taken since the last add.
     */
    private Document mDocumentAjouter;
    private TextView mTvSupprimer;
    /**
     * Target uri of the current capture. The photo button sets it, and it is read again after the
     * camera, the scan screen and the cropper return.
     */
    private Uri fileUri;
    private File temp_file_before_crop;
    private Spinner mSpTypeCategorie;
    private Spinner mSpTypeSousCategorie;
    /**
     * True selects the system camera plus cropping, false selects ScanDocumentActivity.
     */
    private boolean mManuel = true;
    /**
     * Categories loaded by request 3000; the three spinners index into this list by their selected
     * positions.
     */
    private ArrayList<Categorie> categorieList = new ArrayList<>();
    private ArrayList<SousCategorie> SouscategorieList = new ArrayList<>();

    /**
     * Binds the views and listeners, reads the optional simulation extra and starts the load chain
     * with getMesSimulationIds. All remaining data arrives later through onStopApiRequest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_header);
        mTvTitle.setText(R.string.mes_documents);
        mTvSupprimer = (TextView) findViewById(R.id.tv_supprimer);
        mContainer = (CoverFlowContainer) findViewById(R.id.pager_container);
        mSpTypeDocument = (Spinner) findViewById(R.id.sp_document);
        mSpTypeCategorie = (Spinner) findViewById(R.id.sp_document1);
        mSpTypeSousCategorie = (Spinner) findViewById(R.id.sp_document2);
        TextView mToggleSave = (TextView) findViewById(R.id.btn_sauvegarde);
        TextView mToggleAdd = (TextView) findViewById(R.id.btn_ajouter);
        mToggleSave.setOnClickListener(this);
        mToggleAdd.setOnClickListener(this);
        mSelectedSimulationPosition = 0;
        final ToggleButton toggole = (ToggleButton) findViewById(R.id.toggole);
        toggole.setVisibility(View.VISIBLE);
        toggole.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverts the mode on each change instead of copying isChecked. Since mManuel
                // starts true, the first change always switches to scan mode.
                mManuel = !mManuel;
            }
        });
        pager = (ClickableViewPager) mContainer.getViewPager();
        mBtnPhoto = (ImageView) findViewById(R.id.btn_photo);
        mBtnPhoto.setOnClickListener(this);
        etNom = (EditText) findViewById(R.id.et_nom);
        etPrenom = (EditText) findViewById(R.id.et_prenom);
        etDate = (EditText) findViewById(R.id.et_date);
        mSpSimulation = (Button) findViewById(R.id.sp_simulation);
        mSpSimulation.setOnClickListener(this);
        // isChargement becomes true only when a SimulationResultat was passed, which makes case
        // 1800 build mSimulation from it.
        mSimulationResultat = (SimulationResultat) getIntent().getSerializableExtra("simulation");
        if (mSimulationResultat != null) {
            isChargement = true;
        }
        mTvSupprimer.setOnClickListener(this);
        pager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Any exception while opening a document is swallowed, so a failed tap does
                // nothing visible.
                try {
                    if (mListDocument != null && mListDocument.size() > 0) {

                        // The pager position is used directly as an index into mListDocument, so
                        // adapter pages and list entries must stay in the same order.
                        String result = mListDocument.get(position).getPath();

                        if (result == null) return;

                        Uri uri = Uri.parse(result);
                        // Everything from the last dot, for example ".pdf" for "a/b.pdf"; it is
                        // shown in the error toast. A path with no dot makes substring throw, and
                        // the outer catch absorbs that.
                        String ext = result.substring((result).lastIndexOf("."));
                        String mime = ext;

                        Intent intent = new Intent();
                        // Extensions are matched with contains anywhere in the path and tested in
                        // this order, so the first match wins. For "x.docx" the ".doc" test
                        // already matches, and "file.pdf.txt" opens as PDF.
                        if (result.toString().contains(".doc") || result.toString().contains(".docx")) {
                            // Word document
                            intent.setDataAndType(uri, "application/msword");
                        } else if (result.toString().contains(".pdf")) {
                            // PDF file
                            intent.setDataAndType(uri, "application/pdf");
                        } else if (result.toString().contains(".ppt") || result.toString().contains(".pptx")) {
                            // Powerpoint file
                            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                        } else if (result.toString().contains(".xls") || result.toString().contains(".xlsx")) {
                            // Excel file
                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                        } else if (result.toString().contains(".zip") || result.toString().contains(".rar")) {
                            // Archive file
                            intent.setDataAndType(uri, result.contains(".rar") ? "application/x-rar-compressed" : "application/zip");
                        } else if (result.toString().contains(".rtf")) {
                            // RTF file
                            intent.setDataAndType(uri, "application/rtf");
                        } else if (result.toString().contains(".wav") || result.toString().contains(".mp3")) {
                            // WAV audio file
                            intent.setDataAndType(uri, "audio/x-wav");
                        } else if (result.toString().contains(".gif")) {
                            // GIF file
                            intent.setDataAndType(uri, "image/gif");
                        } else if (result.toString().contains(".jpg") || result.toString().contains(".jpeg") || result.toString().contains(".png")) {
                            // Image file, shown in the app's own viewer

                            int lastIndex = result.lastIndexOf("/");
                            // A path with no slash cannot yield a file name, so the user gets the
                            // invalid-url toast instead.
                            if (lastIndex != -1) {
                                // The title is the file name without its extension, for example
                                // "scan_12" for ".../scan_12.jpg".
                                String title = result.substring(lastIndex + 1, result.lastIndexOf("."));
                                Intent resizableImage = new Intent(ScanActivity.this, ImageViewActivity.class);
                                resizableImage.putExtra("url", uri.toString());
                                resizableImage.putExtra("title_image_view", title);
                                startActivity(resizableImage);
                            } else {
                                Toast mToast = Toast.makeText(ScanActivity.this, "Invalide url", Toast.LENGTH_LONG);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                                mToast.show();
                            }
                            // Images return here, so the generic viewer intent below is never
                            // started for them.
                            return;

                        } else if (result.toString().contains(".txt")) {
                            // Text file
                            intent.setDataAndType(uri, "text/plain");
                        } else if (result.toString().contains(".3gp") || result.toString().contains(".mpg") || result.toString().contains(".mpeg") || result.toString().contains(".mpe") || result.toString().contains(".mp4") || result.toString().contains(".avi")) {
                            // Video files
                            intent.setDataAndType(uri, "video/*");
                        } else {
                            // Unknown extension: Android will show all applications installed on the device
                            intent.setDataAndType(uri, "*/*");
                        }

                        // startActivity throws when no installed app handles the type; the toast
                        // then names the extension found above.
                        try {
                            // The flag starts the viewer as a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            String message = "Vous ne pouvez pas ouvrir ce document. Veuillez installer une application qui ouvre ce type de document " + mime + " .";
                            Toast mToast = Toast.makeText(ScanActivity.this, message, Toast.LENGTH_LONG);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        }
                    }

                } catch (Exception e) {
                }
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every scroll step, so mSelectedDocument follows the page being shown.
                // The delete label is visible only for documents not yet sent.
                if (mListDocument.size() > 0) {
                    mSelectedDocument = mListDocument.get(position);
                    if (mSelectedDocument.getEnvoye() == 0) {
                        mTvSupprimer.setVisibility(View.VISIBLE);
                    } else {
                        mTvSupprimer.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the load chain; the 1800 result sets the simulation and then requests its
        // documents and categories.
        getMesSimulationIds();

        // Choosing a category replaces both dependent spinners. Subcategories come from the chosen
        // category, and pieces from the subcategory at the subcategory spinner's current position.
        mSpTypeCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Returns early while the categories from request 3000 have not arrived yet.
                if (categorieList.isEmpty() || categorieList == null) {
                    return;
                }
                mSpTypeSousCategorie.setAdapter(new SpinnerArraySousCategorieAdapter(ScanActivity.this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories()));
                mSpTypeDocument.setAdapter(new SpinnerArrayPieceAdapter(ScanActivity.this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories().get(mSpTypeSousCategorie.getSelectedItemPosition()).getPieceList()));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a subcategory only refreshes the piece spinner, using the category spinner's
        // current selection.
        mSpTypeSousCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (categorieList.isEmpty() || categorieList == null) {
                    return;
                }
                mSpTypeDocument.setAdapter(new SpinnerArrayPieceAdapter(ScanActivity.this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories().get(mSpTypeSousCategorie.getSelectedItemPosition()).getPieceList()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Request 1800 loads the simulation ids. Offline, only a toast is shown and nothing is loaded,
     * so the screen stays empty.
     */
    private void getMesSimulationIds() {
        if (Utils.isNetworkAvailable(this)) {
            mTask = new ApiTaskRequest(1800, this);
            mTask.execute();
        } else {
            Toast mToast = Toast.makeText(this, getString(R.string.non_connecte), Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * Request 2200 loads the documents of mSimulationID, which must already be set.
     */
    private void getDocuments() {
        if (Utils.isNetworkAvailable(this)) {
            mTask = new ApiTaskRequest(2200, this);
            mTask.execute();
        } else {
            Toast mToast = Toast.makeText(this, getString(R.string.non_connecte), Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * Shows one waiting dialog for the four ids this screen starts. An already open dialog is
     * reused, so the 2200 and 3000 requests that follow 1800 share it. Failures to show it are
     * ignored.
     */
    @Override
    public void onStartApiRequest(int id) {
        Bundle bundle = new Bundle();
        // Utils.showDialog receives this id together with the message; the simulation picker in
        // onClick passes 400 instead.
        bundle.putInt("BUNDLE_ID", 110);
        if (id == 1700 || id == 1800 || id == 2200 || id == 3000) {
            if (mWaitingDialog == null) {
                bundle.putString("PROGRESS_DIALOG_MSG", getString(R.string.pwd_loading));
                try {
                    mWaitingDialog = Utils.showDialog(getSupportFragmentManager(), bundle);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Performs the API call for the request id. The stored credentials are read each time but only
     * the upload uses them. Any failure returns null, which onStopApiRequest reports as a
     * connection problem.
     */
    @Override
    public CgiFinanceResponse onRunApiRequest(int id, ApiTaskRequest task) {
        SharedPreferences sp = getSharedPreferences("CGIFinance", Context.MODE_PRIVATE);
        String username = sp.getString("username", null);
        String password = sp.getString("password", null);
        switch (id) {
            case 1700:
                try {
                    // mDocument must be set before saveDoc runs; its Piece id is sent as the
                    // document type together with image64 and imageExtension.
                    int mTypeId = mDocument.getType().getPieceId();
                    return CgiFinanceApi.getInstance(this).addDocument(mSimulationID, image64, mTypeId, username, password, imageExtension);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case 1800:
                try {
                    return CgiFinanceApi.getInstance(this).getMesSimulationsIds();
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    return null;
                }
            case 2200:
                try {
                    return CgiFinanceApi.getInstance(this).getListeDocumentsBySimulation(mSimulationID);
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    return null;
                }
            case 3000:
                try {
                    return CgiFinanceApi.getInstance(this).getListeDocumentParDossier(mSimulationID);
                } catch (MultipartUtility.CallException e) {
                    e.printStackTrace();
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Request 1700 uploads a single document from image64, imageExtension and mDocument; the 1700
     * result handler calls it again for the next unsent document.
     */
    private void saveDoc() {
        if (Utils.isNetworkAvailable(this)) {
            mTask = new ApiTaskRequest(1700, this);
            mTask.execute();
        } else {
            Toast mToast = Toast.makeText(this, getString(R.string.non_connecte), Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * Request 3000 fetches the categories for mSimulationID, which then fill the three spinners.
     */
    public void getListCategories() {
        if (Utils.isNetworkAvailable(this)) {
            mTask = new ApiTaskRequest(3000, this);
            mTask.execute();
        } else {
            Toast mToast = Toast.makeText(this, getString(R.string.non_connecte), Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
    }

    /**
     * Handles each finished request by id. A null result means the call failed, and an error
     * payload is recognised by getmError() being non-empty while JSON is present.
     */
    @Override
    public void onStopApiRequest(int id, CgiFinanceResponse results) {
        switch (id) {
            case 1600:
                if (results != null) {
                    if (results.getJson() != null && results.getmError() != null && !results.getmError().equals("")) {
                    } else {
                        categorieList = new GetListCategorie(results.getJson()).getCategorieArrayList();
                        mSpTypeCategorie.setAdapter(new SpinnerArrayCategorieAdapter(this, categorieList));
                        mSpTypeSousCategorie.setAdapter(new SpinnerArraySousCategorieAdapter(this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories()));
                        mSpTypeDocument.setAdapter(new SpinnerArrayPieceAdapter(this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories().get(mSpTypeSousCategorie.getSelectedItemPosition()).getPieceList()));
                    }

                } else {
                    Toast mToast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                // Follows up with the simulation id request whether or not the categories loaded.
                getMesSimulationIds();
                break;
            // One upload finished. A null result, missing JSON or a server error each stop the
            // sequence with a message and leave index on the failed document. The next press of
            // the save button then retries from that document.
            case 1700:
                dismissWaitingDialog();
                if (results == null) {
                    Toast mToast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                if (results.getJson() == null) {
                    Toast mToast = Toast.makeText(this, getString(R.string.erreur_produite), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                if (results.isResponseError()) {
                    String msgError = results.getmMessageError() != null ? results.getmMessageError() : getString(R.string.erreur_produite);
                    Utils.showDialogWithMsg((FragmentActivity) this, msgError);
                    return;
                }
                try {
                    // Marks the document just uploaded as sent and moves index past it. For
                    // example, with three unsent documents and index 0, this sets index to 1 and
                    // the check below uploads the second one.
                    if (index < mListDocument.size()) {
                        mDocument = mListDocument.get(index);
                        mDocument.setEnvoye(1);
                        index = index + 1;
                    }
                    // Continues only if the document at the new index is unsent; a sent one there
                    // ends the sequence.
                    if (mListDocument != null && index < mListDocument.size() && mListDocument.get(index).getEnvoye() == 0) {
                        image64 = mListDocument.get(index).getImage64();
                        imageExtension = mListDocument.get(index).getExtension();
                        mDocument = mListDocument.get(index);
                        saveDoc();
                    } else {
                        // Sequence over, so index goes back to 0 and the next save scans the whole
                        // list.
                        index = 0;
                        try {
                            if (mWaitingDialog != null) {
                                mWaitingDialog.dismiss();
                                mWaitingDialog = null;
                            }
                        } catch (Exception e) {
                        }
                        // The success toast appears only when the last document in the list is
                        // marked sent, because the loop acts only at the last position.
                        for (int i = 0; i < mListDocument.size(); i++) {
                            if (i == mListDocument.size() - 1 && mListDocument.get(i).getEnvoye() == 1) {
                                try {
                                    if (mWaitingDialog != null) {
                                        mWaitingDialog.dismiss();
                                        mWaitingDialog = null;
                                    }
                                } catch (Exception e) {

                                }
                                mTvSupprimer.setVisibility(View.INVISIBLE);
                                Toast mToast = Toast.makeText(this, "Vos documents sont attachés à la simulation", Toast.LENGTH_LONG);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                                mToast.show();
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception in this bookkeeping is reported as a connection problem after
                    // the dialog is closed.
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                        mWaitingDialog = null;
                    }
                    Toast mToast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                break;
            // Simulation ids arrived. An error payload, an empty list or a null result each end
            // the activity after a toast.
            case 1800:
                if (results != null) {
                    if (results.getJson() != null && results.getmError() != null && !results.getmError().equals("")) {
                        mSpSimulation.setText("");
                        mSpSimulation.setHint(R.string.simulation);
                        Toast mToast = Toast.makeText(this, getString(R.string.aucune_simulation), Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                        finish();
                    } else {
                        mListSimulation = new GetListSimulationsIds(results.getJson()).getmListSimulation();
                        if (mListSimulation != null && !mListSimulation.isEmpty()) {
                            // SimulationComparator orders by id with the largest first, so
                            // position 0 holds the largest id.
                            Collections.sort(mListSimulation, new SimulationComparator());
                            mSelectedSimulationPosition = 0;
                            if (!isChargement) {
                                mSimulation = mListSimulation.get(mSelectedSimulationPosition);
                            } else {
                                // With an incoming SimulationResultat the shown simulation comes
                                // from the extra instead of from position 0.
                                mSimulation = new Simulation(mSimulationResultat);
                            }
                            // mSimulationID must be set here, before the two requests below,
                            // because onRunApiRequest reads it for both.
                            mSimulationID = String.valueOf(mSimulation.getmId());
                            if (mSimulation != null) {
                                mSpSimulation.setText(mSimulationID);
                                etNom.setText(mSimulation.getmNomClient());
                                etPrenom.setText(mSimulation.getmPrenomClient());
                                etDate.setText(mSimulation.getmDateCreation());
                            }
                            getDocuments();
                            getListCategories();
                        } else {
                            Toast mToast = Toast.makeText(this, getString(R.string.aucune_simulation), Toast.LENGTH_LONG);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                            finish();
                        }
                    }
                } else {
                    Toast mToast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    finish();
                }
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
                break;
            // Documents arrived. Each DocumentsBySimulation becomes a Document, the list is sorted
            // by piece label and the pager is rebuilt. mListDocument is replaced by the server's
            // list.
            case 2200:
                try {
                    if (mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                        mWaitingDialog = null;
                    }
                } catch (Exception e) {
                }
                if (results != null) {
                    if (results.getJson() != null && results.getmError() != null && !results.getmError().equals("")) {
                    } else {
                        getListeDocumentsBySimulationReponse response = new getListeDocumentsBySimulationReponse(results.getJson());
                        ArrayList<DocumentsBySimulation> mListDocumentsBySimulation = response.getListDocumentsBySimulation();
                        mListDocument = new ArrayList<>();
                        for (int i = 0; i < mListDocumentsBySimulation.size(); i++) {
                            DocumentsBySimulation mDocumentBySim = mListDocumentsBySimulation.get(i);
                            Document mDocument = new Document(mDocumentBySim);
                            mListDocument.add(mDocument);
                        }
                        if (mListDocument != null && mListDocument.size() != 0) {
                            // Sorts by piece label. If either side lacks a type or a label, the
                            // two compare as equal.
                            Collections.sort(mListDocument, new Comparator<Document>() {
                                @Override
                                public int compare(Document o1, Document o2) {
                                    if ((o1.getType() != null && o1.getType().getPieceLibelle() != null) && (o2.getType() != null && o2.getType().getPieceLibelle() != null)) {
                                        return o1.getType().getPieceLibelle().compareTo(o2.getType().getPieceLibelle());
                                    } else return 0;
                                }
                            });
                            adapter = new CoverFlowAdapter(this, mListDocument);
                            pager.setAdapter(adapter);
                            // Starts on the second page; with a single document the pager clamps
                            // this to the first.
                            pager.setCurrentItem(1);
                            // Keeping every page offscreen leaves all cover-flow items built while
                            // the user scrolls.
                            pager.setOffscreenPageLimit(adapter.getCount());
                            pager.setClipChildren(false);
                        }
                        // Client type "E" selects mArrayTypeDocumentProf, and any other value
                        // selects mArrayTypeDocumentPart.
                        if (mListSimulation.get(mSelectedSimulationPosition).getmTypeClient().equals("E")) {
                            mArrayTypeDocument = mArrayTypeDocumentProf;
                        } else mArrayTypeDocument = mArrayTypeDocumentPart;
                        if (mListDocument != null && mListDocument.size() > 0) {
                            mListDocument.size();
                        }
                        if (mArrayTypeDocument != null) {
                            mArrayTypeDocument.size();
                        }
                    }
                } else {
                    Toast mToast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                break;
            // Categories arrived. The category spinner gets the full list, and the two dependent
            // spinners start from its current selection.
            case 3000:
                if (results != null) {
                    if (results.getJson() != null && results.getmError() != null && !results.getmError().equals("")) {
                        System.out.println("Error get list categories");
                    } else {
                        categorieList = new GetListCategorie(results.getJson()).getCategorieArrayList();
                        mSpTypeCategorie.setAdapter(new SpinnerArrayCategorieAdapter(this, categorieList));
                        // Both dependent adapters index straight into the lists, so the selected
                        // category needs at least one subcategory.
                        mSpTypeSousCategorie.setAdapter(new SpinnerArraySousCategorieAdapter(this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories()));
                        mSpTypeDocument.setAdapter(new SpinnerArrayPieceAdapter(this, categorieList.get(mSpTypeCategorie.getSelectedItemPosition()).getSousCategories().get(mSpTypeSousCategorie.getSelectedItemPosition()).getPieceList()));
                    }
                } else {
                    Toast mToast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                break;
        }
    }

    /**
     * Dismisses and forgets the shared dialog so the next onStartApiRequest creates a fresh one;
     * dismissal errors are ignored.
     */
    private void dismissWaitingDialog() {
        try {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpdateApiProgress(String[] progress) {

    }


    /**
     * Has two stages. The capture result goes either to the cropper in manual mode or straight to
     * performSaveImage in scan mode. The crop result overwrites the capture file with the cropped
     * bitmap before performSaveImage reads it back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Writes the cropped bitmap over the capture path so that later reads of that path
                // see the cropped image.
                com.android.orca.cgifinance.scan_doc.Utils.saveBitmapInLocal(bitmap, Utils.getDocumentsPath(fileUri));
                // performSaveImage rebuilds its data from the saved file, not from the bitmap
                // passed in.
                performSaveImage(bitmap);
            }
        }

        // The capture request code covers both the system camera and ScanDocumentActivity. Only
        // manual mode goes through cropping. In scan mode the file at fileUri is read as it is.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (mManuel) {
                if (fileUri != null) {
                    // The cropper opens with guidelines, no auto-zoom and zero padding, so the
                    // initial crop window covers the whole image.
                    startActivityForResult(CropImage.activity(fileUri).setGuidelines(CropImageView.Guidelines.ON).setAutoZoomEnabled(false).setInitialCropWindowPaddingRatio(0) // remove padding
                            .getIntent(this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                } else {
                    //Init Builder of AlertDialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    //Get Object of AlertDialog
                    final AlertDialog alert_dialog = builder.create();

                    // Shown when no capture uri is known, since there is then no file to crop.
                    builder.setMessage("Url nulle").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alert_dialog != null) {
                                alert_dialog.dismiss();
                            }

                        }
                    });
                    builder.show();
                }
            } else performSaveImage(null);
        }
    }

    /**
     * Reads the photo saved for fileUri as a base64 payload and a preview bitmap. It then prepares
     * mDocumentAjouter with id 0, the current simulation id, the piece selected now, sent flag 0
     * and extension "jpeg". The add button sets the piece again, so the spinner may change in
     * between.
     */
    private void performSaveImage(Bitmap bitmap) {
        mPhoto64 = ImageManipulation.getDocumentToSend(Utils.getDocumentsPath(fileUri));
        mBitmap = ImageManipulation.getBitmapToSend(Utils.getDocumentsPath(fileUri));
        // Long.parseLong throws if mSimulationID has not yet been set by the 1800 result or the
        // simulation dialog.
        mDocumentAjouter = new Document(0L, Long.parseLong(mSimulationID), Utils.getDocumentsPath(fileUri), (Piece) mSpTypeDocument.getSelectedItem(), 0, mPhoto64, "jpeg");
        mBtnPhoto.setImageBitmap(mBitmap);
        mBtnPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Writes mBitmap as a JPEG at quality 30 to mDocumentAjouter's path. An existing file there is
     * deleted first, and the method calls itself again to write. Returns the file, or null on an
     * I/O error.
     */
    private File savePicture() {
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }
        String mPath = mDocumentAjouter.getPath();
        File file = new File(mPath);
        if (!file.exists()) {
            try {
                imagesFolder.createNewFile();

                FileOutputStream fo = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fo);
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            file.delete();
            return savePicture();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE:
                if (grantResults.length != 0) {
                    int readExternalFile = grantResults[0];
                }
        }
    }

    /**
     * Clears the image view before recycling mBitmap, so the view does not keep drawing a recycled
     * bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBtnPhoto != null) {
            mBtnPhoto.setImageDrawable(null);
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * The result arrives in onRequestPermissionsResult under Constants.REQUEST_WRITE_STORAGE.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_WRITE_STORAGE);
    }

    /**
     * If the user refused before, a rationale dialog is shown first and the request is sent from
     * its OK button. Otherwise the request goes out at once. Both use Constants.REQUEST_WRITE_STORAGE.
     */
    private void askForPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Permission to access the SD-CARD is required for this app to save image.")
                        .setTitle("Permission required");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the permission request
                        makeRequest();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Request permission
                makeRequest();
            }
        }
    }

    /**
     * Rebuilds the pager from mListDocument on every resume, including after returning from the
     * camera or a document viewer. Setting the adapter to null first drops the old pages. With a
     * single document the first page stays selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        pager.setAdapter(null);
        if (mListDocument != null) {
            int size = mListDocument.size();
            if (size != 0) {
                adapter = new CoverFlowAdapter(this, mListDocument);
                pager.setAdapter(adapter);
                if (size > 1)
                    pager.setCurrentItem(1);
                pager.setOffscreenPageLimit(adapter.getCount());
                pager.setClipChildren(false);
            }
        }
    }

    /**
     * Callback with no behaviour; isOpenCVInstalled needs one only to bind and unbind.
     */
    private static ServiceConnection dummyServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * bindService returns true when the bind to the OpenCV engine service can start. The binding
     * is released straight away, so only that return value matters.
     */
    public static boolean isOpenCVInstalled(Context ctx) {
        boolean result;
        Intent intent = new Intent("org.opencv.engine.BIND");
        intent.setPackage("org.opencv.engine");
        result = ctx.bindService(intent, dummyServiceConnection, Context.BIND_AUTO_CREATE);
        ctx.unbindService(dummyServiceConnection);
        return result;
    }

    /**
     * On a failed manager connection the base class handles the status. Success does nothing here,
     * so the capture is not started automatically afterwards.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            if (status != LoaderCallbackInterface.SUCCESS) {
                super.onManagerConnected(status);
            }
        }
    };

    /**
     * Routes the photo, delete, add, save and simulation-picker views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:

                // Camera permission is checked first and storage only once camera is granted.
                // Nothing restarts the capture after a grant, so each missing permission costs the
                // user one tap.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    askForPermission();
                } else {

                    // Each capture gets a new target uri, and the scan branch below reuses its
                    // file name.
                    fileUri = Utils.getOutputMediaFileUri(this, 1, mIdSimulation);
                    if (mManuel) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    } else {
                        if (isOpenCVInstalled(this.getApplicationContext())) {
                            Intent cameraActivityIntent = new Intent(this, ScanDocumentActivity.class);
                            // Only the file name of fileUri is kept. The scan screen gets a path
                            // with that name under the ".Cgi" folder of the public Pictures
                            // directory.
                            File file = new File(fileUri.toString());
                            cameraActivityIntent.putExtra("fileUri", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/.Cgi") + File.separator + file.getName());
                            startActivityForResult(cameraActivityIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        } else {
                            // Without the engine, OpenCVLoader.initAsync is asked to load it, and
                            // no capture starts on this tap.
                            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, this, mLoaderCallback);
                        }

                    }
                }
                break;
            // Removes the document under the pager from the local list only; nothing is sent to
            // the server. setCurrentItem(size) asks for one past the last page, which the pager
            // clamps to the last page, and the new selection is read back from that position.
            case R.id.tv_supprimer:
                if (mSelectedDocument != null) {
                    if (mListDocument != null && mListDocument.size() > 0) {
                        mListDocument.remove(mSelectedDocument);
                        int size = mListDocument.size();
                        if (size > 0) {
                            adapter = new CoverFlowAdapter(this, mListDocument);
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(size);
                            mSelectedDocument = mListDocument.get(pager.getCurrentItem());
                            if (mSelectedDocument.getEnvoye() == 0) {
                                mTvSupprimer.setVisibility(View.VISIBLE);
                            } else {
                                mTvSupprimer.setVisibility(View.INVISIBLE);
                            }
                            pager.setOffscreenPageLimit(adapter.getCount());
                            pager.setClipChildren(false);
                        } else {
                            pager.setAdapter(null);
                            mSelectedDocument = null;
                            mTvSupprimer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            // Moves the prepared photo into the list with the piece selected now, resets the photo
            // button and shows the new last page. Clearing mDocumentAjouter keeps the same photo
            // from being added twice.
            case R.id.btn_ajouter:
                if (mDocumentAjouter != null) {
                    mDocumentAjouter.setType((Piece) mSpTypeDocument.getSelectedItem());
                    if (mListDocument == null) {
                        mListDocument = new ArrayList<>();
                    }
                    mListDocument.add(mDocumentAjouter);
                    mBtnPhoto.setImageDrawable(getResources().getDrawable(R.drawable.btn_camera));
                    mDocumentAjouter = null;
                    if (mListDocument != null) {
                        int size = mListDocument.size();
                        if (size != 0) {
                            adapter = new CoverFlowAdapter(this, mListDocument);
                            pager.setAdapter(adapter);
                            pager.setCurrentItem(size);
                            mTvSupprimer.setVisibility(View.VISIBLE);
                            pager.setOffscreenPageLimit(adapter.getCount());
                            pager.setClipChildren(false);

                            pager.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    }

                } else {
                    Toast mToast = Toast.makeText(this, "Veuillez prendre une photo avant", Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                break;
            case R.id.btn_sauvegarde:

                // The scan starts at index, not at 0. The first unsent document from there on gets
                // index set to it and saveDoc called; onStopApiRequest then sends the next ones.
                if (mListDocument != null && mListDocument.size() > 0) {
                    if (mListDocument != null && index < mListDocument.size()) {
                        for (int i = index; i < mListDocument.size(); i++) {
                            if (mListDocument.get(i).getEnvoye() == 0) {
                                index = i;
                                image64 = mListDocument.get(i).getImage64();
                                imageExtension = mListDocument.get(i).getExtension();
                                mDocument = mListDocument.get(i);
                                saveDoc();
                                break;

                            } else if (i == mListDocument.size() - 1 && mListDocument.get(i).getEnvoye() == 1) {
                                String msgSucces;
                                if (i == 0) msgSucces = "Ce document est envoyé";
                                else msgSucces = "Ces documents sont envoyés";
                                Toast mToast = Toast.makeText(this, msgSucces, Toast.LENGTH_LONG);
                                mToast.setGravity(Gravity.CENTER, 0, 0);
                                mToast.show();
                            }
                        }
                    } else if (index == mListDocument.size() - 1 && mListDocument.get(index).getEnvoye() == 1) {
                        String msgSucces;
                        if (index == 0) msgSucces = "Document envoyé";
                        else msgSucces = "Documents envoyés";
                        Toast mToast = Toast.makeText(this, msgSucces, Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    }
                } else {
                    Toast mToast = Toast.makeText(this, "Veuillez ajouter un document", Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                break;
            // Opens the picker with the whole simulation list; the choice comes back in
            // onButtonOkClicked_DialogSimulation.
            case R.id.sp_simulation: {
                if (mListSimulation != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BUNDLE_ID", 400);
                    bundle.putSerializable("simulation", mListSimulation);
                    MyDialogFragment progressDialog = Utils.showDialog(getSupportFragmentManager(), bundle);
                    progressDialog.setDialogSimulationListener(this);
                }
                break;
            }
        }
    }

    /**
     * Switches to the chosen simulation. The position indexes the sorted mListSimulation, and the
     * intent's simulation stops taking over. Local documents, including unsent additions, are
     * discarded, and both documents and categories are requested again.
     */
    @Override
    public void onButtonOkClicked_DialogSimulation(int selectedItemPosition) {
        mSelectedSimulationPosition = selectedItemPosition;
        isChargement = false;
        Simulation simulation = mListSimulation.get(mSelectedSimulationPosition);
        mSimulationID = String.valueOf(simulation.getmId());
        mSpSimulation.setText(mSimulationID);
        etNom.setText(simulation.getmNomClient());
        etPrenom.setText(simulation.getmPrenomClient());
        etDate.setText(simulation.getmDateCreation());
        mListDocument = null;
        pager.setAdapter(null);
        getDocuments();
        getListCategories();
    }

    /**
     * Orders simulations by id, largest first; for example, ids 5, 9 and 7 sort to 9, 7 and 5.
     */
    public class SimulationComparator implements Comparator<Simulation> {
        @Override
        public int compare(Simulation simulation1, Simulation simulation2) {
            if (simulation1.getmId() > simulation2.getmId()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Orders type documents by label using String.compareTo, so uppercase labels sort before
     * lowercase ones.
     */
    public class DocumentComparator implements Comparator<TypeDocument> {
        @Override
        public int compare(TypeDocument typeDocument1, TypeDocument typeDocument2) {
            return typeDocument1.getDocumentTypeLibelle().compareTo(typeDocument2.getDocumentTypeLibelle());
        }
    }

    /**
     * Compares message ids as strings, so an id of 10 sorts before an id of 9.
     */
    public class MessageIdComparator implements Comparator<Message> {
        @Override
        public int compare(Message o1, Message o2) {
            return String.valueOf(o1.getSimulateurMessageId()).compareTo(String.valueOf(o2.getSimulateurMessageId()));
        }
    }
}
