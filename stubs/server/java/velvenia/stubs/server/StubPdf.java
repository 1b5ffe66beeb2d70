/*
 * Part of the plain stand-in for the Velvenia backend, which commands printers (see StubServer).
 * The PDF work that backend's file service and converter do for the app, handed to PDFBox: counting
 * a PDF's pages, keeping a chosen set of them, and turning an image or a text file into a PDF page
 * by page.
 */
package velvenia.stubs.server;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class StubPdf {
    private static final float POINTS_PER_MICRON = 72 / 25400f;

    private StubPdf() {
    }

    static boolean isPdf(byte[] data) {
        return data.length > 4 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    static int pageCount(byte[] pdf) throws IOException {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return document.getNumberOfPages();
        }
    }

    /**
     * Keeps the given 1-based pages, in that order. A PDF that has none of the pages comes back
     * unchanged.
     */
    static byte[] selectPages(byte[] pdf, List<Integer> wanted) throws IOException {
        try (PDDocument document = Loader.loadPDF(pdf); PDDocument selected = new PDDocument()) {
            for (int page : wanted) {
                if (page >= 1 && page <= document.getNumberOfPages()) {
                    selected.importPage(document.getPage(page - 1));
                }
            }
            return selected.getNumberOfPages() == 0 ? pdf : save(selected);
        }
    }

    /**
     * @return one page holding the image fitted into the margins, or null if the data is no image
     */
    static byte[] fromImage(byte[] data, int widthMicrons, int heightMicrons, int marginMicrons) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        float width = widthMicrons * POINTS_PER_MICRON, height = heightMicrons * POINTS_PER_MICRON;
        float margin = marginMicrons * POINTS_PER_MICRON;
        float scale = Math.min((width - 2 * margin) / image.getWidth(), (height - 2 * margin) / image.getHeight());
        float drawnWidth = image.getWidth() * scale, drawnHeight = image.getHeight() * scale;
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(width, height));
            document.addPage(page);
            PDImageXObject picture = LosslessFactory.createFromImage(document, image);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(picture, (width - drawnWidth) / 2, (height - drawnHeight) / 2, drawnWidth, drawnHeight);
            }
            return save(document);
        }
    }

    /**
     * @return the text in Helvetica, wrapped to the margins and as many pages as it fills;
     * characters the font cannot show become '?'
     */
    static byte[] fromText(String text, int widthMicrons, int heightMicrons, int marginMicrons) throws IOException {
        float width = widthMicrons * POINTS_PER_MICRON, height = heightMicrons * POINTS_PER_MICRON;
        float margin = marginMicrons * POINTS_PER_MICRON;
        int fontSize = 10, leading = 12;
        int lineLength = Math.max(1, (int) ((width - 2 * margin) / (fontSize * 0.55)));
        int linesPerPage = Math.max(1, (int) ((height - 2 * margin) / leading));
        PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

        List<String> lines = new ArrayList<>();
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").split("\n", -1)) {
            do {
                lines.add(printable(font, line.substring(0, Math.min(lineLength, line.length()))));
                line = line.substring(Math.min(lineLength, line.length()));
            } while (!line.isEmpty());
        }
        try (PDDocument document = new PDDocument()) {
            for (int first = 0; first < lines.size(); first += linesPerPage) {
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, fontSize);
                    content.setLeading(leading);
                    content.newLineAtOffset(margin, height - margin - fontSize);
                    for (String line : lines.subList(first, Math.min(lines.size(), first + linesPerPage))) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
            }
            return save(document);
        }
    }

    private static String printable(PDFont font, String line) throws IOException {
        StringBuilder shown = new StringBuilder();
        for (char c : line.toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                shown.append(c);
            } catch (IllegalArgumentException e) {
                shown.append('?');
            }
        }
        return shown.toString();
    }

    private static byte[] save(PDDocument document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        return out.toByteArray();
    }
}
