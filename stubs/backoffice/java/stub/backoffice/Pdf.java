/*
 * Part of the stand-in for the CGI Finance back office (development and tests only): a tiny
 * hand-written PDF 1.4 writer (Helvetica, WinAnsi text, one or more A4 pages, exact xref offsets).
 */
package stub.backoffice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {
    private static final Charset WIN = Charset.forName("windows-1252");

    private Pdf() {
    }

    /**
     * Rows: "" = small gap, "#Heading" = bold heading, "label\tvalue" = two columns, anything
     * else = a paragraph (wrapped). Returns the bytes of a valid PDF 1.4 file.
     */
    static byte[] render(String title, String footer, List<String> rows) {
        List<StringBuilder> pages = new ArrayList<>();
        StringBuilder cs = null;
        int y = 0;
        for (String row : rows) {
            boolean heading = row.startsWith("#");
            List<String[][]> lines = new ArrayList<>(); // each line: cells {font, size, x, text}
            if (heading) {
                lines.add(new String[][]{{"F2", "12", "50", row.substring(1)}});
            } else if (row.indexOf('\t') >= 0) {
                List<String> values = wrap(row.substring(row.indexOf('\t') + 1), 58);
                for (int i = 0; i < values.size(); i++) {
                    lines.add(new String[][]{{"F1", "10", "50", i == 0 ? row.substring(0, row.indexOf('\t')) : ""},
                            {"F2", "10", "230", values.get(i)}});
                }
            } else if (!row.isEmpty()) {
                for (String l : wrap(row, 96)) {
                    lines.add(new String[][]{{"F1", "10", "50", l}});
                }
            }
            if (cs == null || y - 16 * (lines.size() + (heading ? 4 : 1)) < 70) {
                cs = new StringBuilder();
                pages.add(cs);
                text(cs, "F2", 16, 50, 792, title);
                cs.append("0.16 0.31 0.55 RG 1.2 w 50 780 m 545 780 l S\n");
                y = 756;
            }
            y -= row.isEmpty() ? 8 : heading ? 6 : 0;
            for (String[][] line : lines) {
                for (String[] c : line) {
                    text(cs, c[0], Integer.parseInt(c[1]), Integer.parseInt(c[2]), y, c[3]);
                }
                y -= heading ? 18 : 14;
            }
        }
        if (pages.isEmpty()) {
            cs = new StringBuilder();
            pages.add(cs);
            text(cs, "F2", 16, 50, 792, title);
        }
        for (int i = 0; i < pages.size(); i++) {
            text(pages.get(i), "F1", 8, 50, 40, footer);
            text(pages.get(i), "F1", 8, 500, 40, "Page " + (i + 1) + "/" + pages.size());
        }
        return assemble(title, pages);
    }

    private static void text(StringBuilder cs, String font, int size, int x, int y, String s) {
        cs.append("BT /").append(font).append(' ').append(size).append(" Tf ").append(x).append(' ')
                .append(y).append(" Td (").append(escape(s)).append(") Tj ET\n");
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.replace('\u202f', ' ').replace('\u00a0', ' ').toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                b.append('\\');
            }
            b.append(c < ' ' ? ' ' : c);
        }
        return b.toString();
    }

    static List<String> wrap(String s, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String w : s.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + w.length() > width) {
                out.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(w);
        }
        out.add(line.toString());
        return out;
    }

    private static byte[] assemble(String title, List<StringBuilder> pages) {
        int n = pages.size();
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(6 + 2 * i).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + n + " >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        write(info, ascii("<< /Producer (TariPro back-office stand-in) /Title ("));
        write(info, escape(title).getBytes(WIN));
        write(info, ascii(") >>"));
        objects.add(info.toByteArray());
        for (int i = 0; i < n; i++) {
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (7 + 2 * i) + " 0 R >>"));
            byte[] content = pages.get(i).toString().getBytes(WIN);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            write(stream, ascii("<< /Length " + content.length + " >>\nstream\n"));
            write(stream, content);
            write(stream, ascii("endstream"));
            objects.add(stream.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ascii("%PDF-1.4\n"));
        write(out, new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, ascii((i + 1) + " 0 obj\n"));
            write(out, objects.get(i));
            write(out, ascii("\nendobj\n"));
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            x.append(String.format("%010d 00000 n \n", off));
        }
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 5 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, ascii(x.toString()));
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }
}
