// Stand-in for AndroidAutoSize's Subunits (not served here).
package me.jessyan.autosize.unit

enum class Subunits { NONE, PT }
