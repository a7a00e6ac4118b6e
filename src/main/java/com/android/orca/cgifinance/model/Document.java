/*
 * A document attachment linked to a simulation. It records the id, file name, path, extension,
 * piece type, sent flag and base64 content. It can be built empty, from a DocumentsBySimulation
 * entry returned by the server, or from all its values.
 */
package com.android.orca.cgifinance.model;

public class Document {
    private String fileName;

    private long id;
    private long idSimulation;
    private String path;
    private String extension;
    private Piece pieceType;
    /**
     * An int flag; the server-entry constructor sets it to 1.
     */
    private int envoye;
    private String image64;


    public Document() {
    }

    /**
     * Ids are set to -1 rather than real values. The content is referenced by URL through path,
     * with image64 left empty.
     */
    public Document(DocumentsBySimulation documentsBySimulation) {
        this.id = -1;
        this.idSimulation = -1;
        this.path = documentsBySimulation.getUrl();

        // Integer.parseInt throws NumberFormatException if the type id is null or not numeric, and
        // nothing here catches it. The type label is passed for both text arguments of Piece.
        this.pieceType = new Piece(Integer.parseInt(documentsBySimulation.getTypeDocumentID()), documentsBySimulation.getTypeDocumentLib(), documentsBySimulation.getTypeDocumentLib());

        this.envoye = 1;

        this.extension = documentsBySimulation.getDocumentExt();

        this.image64 = "";
        this.fileName = documentsBySimulation.getLibelle();

    }

    /**
     * This constructor does not set fileName, so getFileName returns null for documents built this
     * way.
     */
    public Document(long id, long idSimulation, String path, Piece pieceType, int envoye, String image64, String extension) {
        this.id = id;
        this.idSimulation = idSimulation;
        this.path = path;
        this.pieceType = pieceType;
        this.envoye = envoye;
        this.image64 = image64;
        this.extension = extension;
    }

    public String getFileName() {
        return this.fileName;
    }


    public int getEnvoye() {
        return envoye;
    }

    public String getImage64() {
        return image64;
    }

    public void setImage64(String image64) {
        this.image64 = image64;
    }

    public void setEnvoye(int envoye) {
        this.envoye = envoye;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * getType and setType read and replace the pieceType field.
     */
    public Piece getType() {
        return pieceType;
    }

    public void setType(Piece pieceType) {
        this.pieceType = pieceType;
    }

    public long getIdSimulation() {
        return idSimulation;
    }

    public void setIdSimulation(long idSimulation) {
        this.idSimulation = idSimulation;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }


}
