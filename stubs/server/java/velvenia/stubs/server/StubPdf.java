/*
 * Part of the plain stand-in for the Velvenia backend, which commands printers (see StubServer).
 * The PDF work that backend's file service and converter do for the app: counting a PDF's pages,
 * keeping a chosen set of them, and turning an image or a text file into a PDF page by page.
 */
package velvenia.stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

final class StubPdf {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+(\\d+)\\s+R\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+\\s+\\d+\\s+R)");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+(\\d+)\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+\\d+");
    private static final Pattern TYPE_PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL);
    private static final Charset TEXT = Charset.forName("windows-1252");
    private static final double POINTS_PER_MICRON = 72 / 25400.0;

    private StubPdf() {
    }

    static boolean isPdf(byte[] data) {
        return data.length > 4 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    /**
     * @return the number of pages, from the page tree, or counted page objects where the tree lies
     * in compressed object streams
     */
    static int pageCount(byte[] pdf) {
        String text = latin1(pdf);
        List<String> pages = pageRefs(text);
        if (pages != null) {
            return pages.size();
        }
        int count = count(TYPE_PAGE, text);
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            count += count(TYPE_PAGE, inflate(stream.group(1).getBytes(StandardCharsets.ISO_8859_1)));
        }
        return count;
    }

    /**
     * Keeps the given 1-based pages, in that order, by an incremental update that gives the root of
     * the page tree only those kids. A PDF whose page tree cannot be read, or that has none of the
     * pages, comes back unchanged.
     */
    static byte[] selectPages(byte[] pdf, List<Integer> wanted) {
        String text = latin1(pdf);
        List<String> pages = pageRefs(text);
        Map<Integer, String> objects = objects(text);
        MatchResult root = lastMatch(ROOT, text);
        MatchResult prev = lastMatch(Pattern.compile("startxref\\s+(\\d+)"), text);
        MatchResult size = lastMatch(Pattern.compile("/Size\\s+(\\d+)"), text);
        if (pages == null || root == null || prev == null || size == null) {
            return pdf;
        }
        Matcher pagesRef = PAGES.matcher(objects.get(Integer.parseInt(root.group(1).split("\\s+")[0])));
        pagesRef.find();
        int number = Integer.parseInt(pagesRef.group(1));
        int generation = Integer.parseInt(pagesRef.group(2));

        StringBuilder kids = new StringBuilder();
        int kept = 0;
        for (int page : wanted) {
            if (page >= 1 && page <= pages.size()) {
                kids.append(pages.get(page - 1)).append(' ');
                kept++;
            }
        }
        if (kept == 0) {
            return pdf;
        }
        String body = KIDS.matcher(objects.get(number)).replaceFirst(Matcher.quoteReplacement("/Kids [" + kids.toString().trim() + "]"));
        body = COUNT.matcher(body).replaceFirst("/Count " + kept);

        StringBuilder update = new StringBuilder("\n");
        int objectOffset = pdf.length + update.length();
        update.append(number).append(' ').append(generation).append(" obj").append(body).append("endobj\n");
        int xrefOffset = pdf.length + update.length();
        update.append("xref\n").append(number).append(" 1\n")
                .append(String.format("%010d %05d n\r\n", objectOffset, generation))
                .append("trailer\n<< /Size ").append(Math.max(Integer.parseInt(size.group(1)), number + 1))
                .append(" /Root ").append(root.group(1)).append(" /Prev ").append(prev.group(1)).append(" >>\n")
                .append("startxref\n").append(xrefOffset).append("\n%%EOF\n");
        byte[] tail = update.toString().getBytes(StandardCharsets.ISO_8859_1);
        byte[] result = new byte[pdf.length + tail.length];
        System.arraycopy(pdf, 0, result, 0, pdf.length);
        System.arraycopy(tail, 0, result, pdf.length, tail.length);
        return result;
    }

    /**
     * @return one page holding the image fitted into the margins, or null if the data is no image
     */
    static byte[] fromImage(byte[] data, int widthMicrons, int heightMicrons, int marginMicrons) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.drawImage(image, 0, 0, Color.WHITE, null);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", jpeg);

        double width = widthMicrons * POINTS_PER_MICRON, height = heightMicrons * POINTS_PER_MICRON;
        double margin = marginMicrons * POINTS_PER_MICRON;
        double scale = Math.min((width - 2 * margin) / rgb.getWidth(), (height - 2 * margin) / rgb.getHeight());
        double drawnWidth = rgb.getWidth() * scale, drawnHeight = rgb.getHeight() * scale;
        String content = String.format(java.util.Locale.ROOT, "q %.2f 0 0 %.2f %.2f %.2f cm /Im1 Do Q",
                drawnWidth, drawnHeight, (width - drawnWidth) / 2, (height - drawnHeight) / 2);

        List<byte[]> objects = new ArrayList<>();
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"));
        objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox " + mediaBox(width, height)
                + " /Resources << /XObject << /Im1 5 0 R >> >> /Contents 4 0 R >>"));
        objects.add(stream("", ascii(content)));
        objects.add(stream("/Type /XObject /Subtype /Image /Width " + rgb.getWidth() + " /Height " + rgb.getHeight()
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray()));
        return write(objects);
    }

    /**
     * @return the text in Helvetica, wrapped to the margins and as many pages as it fills
     */
    static byte[] fromText(String text, int widthMicrons, int heightMicrons, int marginMicrons) {
        double width = widthMicrons * POINTS_PER_MICRON, height = heightMicrons * POINTS_PER_MICRON;
        double margin = marginMicrons * POINTS_PER_MICRON;
        int fontSize = 10, leading = 12;
        int lineLength = Math.max(1, (int) ((width - 2 * margin) / (fontSize * 0.55)));
        int linesPerPage = Math.max(1, (int) ((height - 2 * margin) / leading));

        List<String> lines = new ArrayList<>();
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").split("\n", -1)) {
            do {
                lines.add(line.substring(0, Math.min(lineLength, line.length())));
                line = line.substring(Math.min(lineLength, line.length()));
            } while (!line.isEmpty());
        }
        int pageCount = Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);

        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int page = 0; page < pageCount; page++) {
            kids.append(4 + 2 * page).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        for (int page = 0; page < pageCount; page++) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.writeBytes(ascii(String.format(java.util.Locale.ROOT, "BT /F1 %d Tf %d TL %.2f %.2f Td",
                    fontSize, leading, margin, height - margin - fontSize)));
            for (String line : lines.subList(page * linesPerPage, Math.min(lines.size(), (page + 1) * linesPerPage))) {
                content.writeBytes(ascii(" ("));
                content.writeBytes(escape(line));
                content.writeBytes(ascii(") Tj T*"));
            }
            content.writeBytes(ascii(" ET"));
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox " + mediaBox(width, height)
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * page) + " 0 R >>"));
            objects.add(stream("", content.toByteArray()));
        }
        return write(objects);
    }

    private static List<String> pageRefs(String text) {
        Map<Integer, String> objects = objects(text);
        MatchResult root = lastMatch(ROOT, text);
        if (root == null) {
            return null;
        }
        String catalog = objects.get(Integer.parseInt(root.group(1).split("\\s+")[0]));
        if (catalog == null) {
            return null;
        }
        Matcher pages = PAGES.matcher(catalog);
        if (!pages.find()) {
            return null;
        }
        List<String> result = new ArrayList<>();
        return collectPages(objects, Integer.parseInt(pages.group(1)), result, new HashSet<>()) ? result : null;
    }

    private static boolean collectPages(Map<Integer, String> objects, int number, List<String> result, Set<Integer> seen) {
        String node = objects.get(number);
        if (node == null || !seen.add(number)) {
            return false;
        }
        Matcher kids = KIDS.matcher(node);
        if (!TYPE_PAGES.matcher(node).find() || !kids.find()) {
            return false;
        }
        Matcher ref = REF.matcher(kids.group(1));
        while (ref.find()) {
            int kid = Integer.parseInt(ref.group(1));
            String kidNode = objects.get(kid);
            if (kidNode == null) {
                return false;
            }
            if (TYPE_PAGES.matcher(kidNode).find()) {
                if (!collectPages(objects, kid, result, seen)) {
                    return false;
                }
            } else {
                result.add(ref.group());
            }
        }
        return true;
    }

    /**
     * Later definitions of an object, from incremental updates, replace earlier ones.
     */
    private static Map<Integer, String> objects(String text) {
        Map<Integer, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            objects.put(Integer.parseInt(object.group(1)), object.group(3));
        }
        return objects;
    }

    private static MatchResult lastMatch(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        MatchResult last = null;
        while (matcher.find()) {
            last = matcher.toMatchResult();
        }
        return last;
    }

    private static int count(Pattern pattern, String text) {
        int count = 0;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static String inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished() && out.size() < 16 * 1024 * 1024) {
                int read = inflater.inflate(buffer);
                if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (java.util.zip.DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] write(List<byte[]> objects) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'%', 'P', 'D', 'F', '-', '1', '.', '4', '\n', '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.writeBytes(ascii((i + 1) + " 0 obj\n"));
            out.writeBytes(objects.get(i));
            out.writeBytes(ascii("\nendobj\n"));
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f\r\n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n\r\n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.writeBytes(ascii(table.toString()));
        return out.toByteArray();
    }

    private static byte[] stream(String dictionary, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ascii("<< " + dictionary + " /Length " + data.length + " >>\nstream\n"));
        out.writeBytes(data);
        out.writeBytes(ascii("\nendstream"));
        return out.toByteArray();
    }

    private static byte[] escape(String line) {
        StringBuilder escaped = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                escaped.append('\\');
            }
            escaped.append(TEXT.newEncoder().canEncode(c) ? c : '?');
        }
        return escaped.toString().getBytes(TEXT);
    }

    private static String mediaBox(double width, double height) {
        return String.format(java.util.Locale.ROOT, "[0 0 %.2f %.2f]", width, height);
    }

    private static String latin1(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
