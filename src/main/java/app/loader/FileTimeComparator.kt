/*
 * Orders files newest first by last-modified time. A newer o1 returns -1 and sorts ahead, and
 * equal times give 0.
 */
package app.loader

import java.io.File
import java.util.Comparator

class FileTimeComparator : Comparator<File>
{
    override fun compare( o1: File, o2: File): Int
    {
        return when
        {
            o1.lastModified() > o2.lastModified() -> -1
            o1.lastModified() < o2.lastModified() -> +1
            else -> 0
        }
    }
}
