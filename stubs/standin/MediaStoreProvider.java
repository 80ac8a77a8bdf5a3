// Stand-in for Android's media store provider (Robolectric has none): keeps gallery rows as files under external storage.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The {@code media} authority: insert creates the file at DATA, or at RELATIVE_PATH/DISPLAY_NAME
 * under the external storage directory, and returns its row's Uri; openFile opens that file; update
 * accepts IS_PENDING; delete removes the file matched by its Uri or by {@code DATA = ?}.
 */
public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, File> rows = new ConcurrentHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        File file = data != null ? new File(data) : new File(new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long id = nextId++;
        rows.put(id, file);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = rows.get(ContentUris.parseId(uri));
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The values are ignored, so IS_PENDING and other columns never change here, whereas
        // Android's media provider stores them.
        return rows.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map.Entry<Long, File> row : rows.entrySet()) {
            boolean byUri = selection == null && uri.getLastPathSegment() != null
                    && uri.getLastPathSegment().equals(String.valueOf(row.getKey()));
            boolean byData = selection != null && selection.replace(" ", "").equals(MediaStore.MediaColumns.DATA + "=?")
                    && row.getValue().getAbsolutePath().equals(selectionArgs[0]);
            if (byUri || byData) {
                row.getValue().delete();
                rows.remove(row.getKey());
                count++;
            }
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub always returns null, unlike Android's media provider, which returns a Cursor
        // over the matching rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets "video/mp4" here, whereas the real provider reports each item's own MIME
        // type.
        return "video/mp4";
    }
}
