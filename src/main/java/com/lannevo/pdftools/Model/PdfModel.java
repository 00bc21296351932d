package com.lannevo.pdftools.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One PDF found by the file picker. It travels back to the tools in the "SelectedItem" list
 * extra, so every field is written to and read from the parcel in the same order.
 * fileDateTime is in milliseconds and fileLength in bytes.
 */
public class PdfModel implements Parcelable {
    private String filename;
    private String filepath;
    private long fileDateTime;
    private long fileLength;
    private boolean checked;

    public PdfModel() {
    }

    protected PdfModel(Parcel in) {
        filename = in.readString();
        filepath = in.readString();
        fileDateTime = in.readLong();
        fileLength = in.readLong();
        checked = in.readByte() != 0;
    }

    public static final Creator<PdfModel> CREATOR = new Creator<PdfModel>() {
        @Override
        public PdfModel createFromParcel(Parcel in) {
            return new PdfModel(in);
        }

        @Override
        public PdfModel[] newArray(int size) {
            return new PdfModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(filepath);
        dest.writeLong(fileDateTime);
        dest.writeLong(fileLength);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public long getFileDateTime() {
        return fileDateTime;
    }

    public void setFileDateTime(long fileDateTime) {
        this.fileDateTime = fileDateTime;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
