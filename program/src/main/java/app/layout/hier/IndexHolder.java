/*
 * Holds an integer index that callers can read and replace.
 */
package app.layout.hier;

public interface IndexHolder {
   int getIndex();

   void setIndex(int index);
}
