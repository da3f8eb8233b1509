/*
 * Declares an app-package subclass of SharedFileProvider that adds no members of its own.
 */
package com.ixrivo.terziplus;

import unnamed.SharedFileProvider;

public final class TerziPlusUpdateFileProvider extends SharedFileProvider {}
