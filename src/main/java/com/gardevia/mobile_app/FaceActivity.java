package com.gardevia.mobile_app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.gardevia.mobile_app.models.FaceSearch;
import com.gardevia.mobile_app.models.FaceSearchDao;
import com.gardevia.mobile_app.receivers.FaceUploadReceiver;
import com.gardevia.mobile_app.services.FaceProcessService;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Face search: picks a photo, stores it as a FACE_SEARCH row, uploads it to the server, and lists
 * the searches with their status and, once done, their matching records (tap: the record).
 */
public class FaceActivity extends BaseActivity {
    private static final String LOG_COMPONENT = "FaceActivity";
    public static final int REQUEST_PICK_PHOTO = 1;

    private ListView mListView;
    /** Arrest id of each list row; null for a search row. */
    private List<String> mArrestIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_activity);

        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
            }
        });
        mListView = (ListView) findViewById(R.id.faceList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String arrestId = mArrestIds.get(position);
                if (arrestId != null) {
                    startActivity(new Intent(FaceActivity.this, DetailActivity.class).putExtra("arrest_id", arrestId));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadTask().execute();
    }

    private FaceSearchDao getDao() {
        return ((MainApplication) getApplicationContext()).getDb().getDaoSession().getFaceSearchDao();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String id = UUID.randomUUID().toString();
        File file = new File(getFilesDir(), "face_" + id);
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            copy(in, out);
            in.close();
            out.close();
        } catch (Exception e) {
            Log.e(LOG_COMPONENT, "photo copy failed: " + e);
            Toast.makeText(this, R.string.face_photo_error, Toast.LENGTH_SHORT).show();
            return;
        }
        FaceSearch search = new FaceSearch(id, file.getPath(), FaceProcessService.STATUS_PENDING, 0, 0, new Date());
        getDao().insert(search);
        ((MainApplication) getApplicationContext()).getTracker().logDidFaceSearch();
        String type = getContentResolver().getType(data.getData());
        new UploadTask(search, type != null ? type : "image/jpeg").execute();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Sends the photo to face/upload/; on success FaceUploadReceiver starts the checks, else the search fails. */
    class UploadTask extends AsyncTask<Void, Void, Boolean> {
        private final FaceSearch mSearch;
        private final String mType;

        UploadTask(FaceSearch search, String type) {
            mSearch = search;
            mType = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                RequestParams form = new RequestParams();
                form.put("install_id", ((MainApplication) getApplicationContext()).getSettings().getInstallId());
                form.put("face_id", mSearch.getId());
                form.put("image", new File(mSearch.getSource_image()), mType);
                return WebClientHelper.postForStatus("face/upload/", form);
            } catch (Exception e) {
                Log.e(LOG_COMPONENT, "face upload failed: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            if (uploaded) {
                sendBroadcast(new Intent(FaceActivity.this, FaceUploadReceiver.class));
            } else {
                mSearch.setStatus(FaceProcessService.STATUS_FAILED);
                getDao().update(mSearch);
                new LoadTask().execute();
            }
        }
    }

    /** Lists the searches, newest first, each done one followed by its matching records from face/status/. */
    class LoadTask extends AsyncTask<Void, Void, Void> {
        private final List<String> mTexts = new ArrayList<String>();
        private final List<String> mIds = new ArrayList<String>();

        @Override
        protected Void doInBackground(Void... params) {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            List<FaceSearch> searches = getDao().queryBuilder().orderDesc(FaceSearchDao.Properties.Date_added).list();
            for (FaceSearch search : searches) {
                int status = search.getStatus() == FaceProcessService.STATUS_DONE ? R.string.face_status_done
                        : search.getStatus() == FaceProcessService.STATUS_FAILED ? R.string.face_status_failed : R.string.face_status_pending;
                mTexts.add(getString(R.string.face_search_row, format.format(search.getDate_added()), getString(status)));
                mIds.add(null);
                JSONObject json = search.getStatus() == FaceProcessService.STATUS_DONE ? FaceProcessService.fetchStatus(search.getId()) : null;
                if (json != null) {
                    for (WebServiceHelper.ArrestEvent event : new WebServiceHelper().convertEvents(json)) {
                        mTexts.add("    " + event.name + " - " + event.countyState);
                        mIds.add(event.id);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mArrestIds = mIds;
            mListView.setAdapter(new ArrayAdapter<String>(FaceActivity.this, android.R.layout.simple_list_item_1, mTexts));
        }
    }
}
