// Stand-in for the QuickImagePick library's pick source (not served): the app names no value.
package com.aviadmini.quickimagepick;

public enum PickSource {
}
