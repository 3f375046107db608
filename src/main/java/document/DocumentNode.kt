package document

import android.net.Uri

/** A folder picked through the system folder picker: its tree uri and its path on its volume. */
class DocumentNode(val uri: Uri, val path: String)
