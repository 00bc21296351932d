/*
 * Holds the four strings shown for one PDF entry: name, date, size and path. Values are stored
 * exactly as given by the constructor or setters, with no parsing or checks. Date and size
 * therefore keep whatever text format the caller produced.
 */
package com.lannevo.pdftools.Model;

public class AllFileModel {
    private String pdf_name;
    private String pdf_date;
    private String pdf_size;
    private String pdf_path;

    public String getPdf_name() {
        return pdf_name;
    }

    public String getPdf_date() {
        return pdf_date;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public void setPdf_date(String pdf_date) {
        this.pdf_date = pdf_date;
    }

    public void setPdf_size(String pdf_size) {
        this.pdf_size = pdf_size;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public String getPdf_size() {
        return pdf_size;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    /**
     * All four parameters are Strings in the order name, date, size, path, so swapping two
     * arguments still compiles.
     */
    public AllFileModel(String pdf_name, String pdf_date, String pdf_size,String pdf_path) {
        this.pdf_name = pdf_name;
        this.pdf_date = pdf_date;
        this.pdf_size = pdf_size;
        this.pdf_path=pdf_path;
    }
}
