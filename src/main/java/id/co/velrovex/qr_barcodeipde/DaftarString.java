/*
 * Declares an empty public class with no fields or methods.
 */
package id.co.velrovex.qr_barcodeipde;

public class DaftarString {
}
