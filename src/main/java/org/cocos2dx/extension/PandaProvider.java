/*
 * Subclasses FileProvider with no changes, so it behaves like FileProvider under its own class
 * name.
 */
package org.cocos2dx.extension;

import androidx.core.content.FileProvider;

public class PandaProvider extends FileProvider {
}
