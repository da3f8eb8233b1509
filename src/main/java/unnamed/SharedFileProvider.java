package unnamed;

import androidx.core.content.FileProvider;

/**
 * Serves the app's files as content URIs under the paths of its FILE_PROVIDER_PATHS resource.
 */
public class SharedFileProvider extends FileProvider {
}
