/*
 * FileProvider subclass that adds no behaviour; all file access comes from the androidx base
 * class.
 */
package com.melmevo.monitor;

import androidx.core.content.FileProvider;

public final class HuaweiToneProvider extends FileProvider {
}
