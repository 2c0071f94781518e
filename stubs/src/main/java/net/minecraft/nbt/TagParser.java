// Stand-in for Minecraft's TagParser: only what this project calls.
package net.minecraft.nbt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern NUM = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)(e[-+]?\\d+)?([bslfd]?)", Pattern.CASE_INSENSITIVE);
    private final String s;
    private int p;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseCompoundFully(String snbt) {
        TagParser r = new TagParser(String.valueOf(snbt));
        r.ws();
        if (!r.s.startsWith("{", r.p)) throw r.err("Expected '{'");
        Tag t = r.value();
        r.ws();
        if (r.p < r.s.length()) throw r.err("Trailing characters");
        return (CompoundTag) t;
    }

    /**
     * Errors are IllegalArgumentException here; Minecraft's parser throws CommandSyntaxException.
     */
    private IllegalArgumentException err(String m) { return new IllegalArgumentException(m + " at position " + p + " in SNBT: " + s); }
    private void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }
    private boolean eat(char c) { ws(); return p < s.length() && s.charAt(p) == c && ++p > 0; }
    private boolean quote() { ws(); return p < s.length() && (s.charAt(p) == '"' || s.charAt(p) == '\''); }

    private boolean more(char close) {
        if (eat(',')) return true;
        if (!eat(close)) throw err("Expected ',' or '" + close + "'");
        return false;
    }

    private Tag value() {
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (!eat('}')) do {
                String k = quote() ? quoted() : word();
                if (!eat(':')) throw err("Expected ':'");
                c.put(k, value());
            } while (more('}'));
            return c;
        }
        if (eat('[')) {
            if (s.startsWith(";", p + 1) && "BIL".indexOf(s.charAt(p)) >= 0) p += 2;
            ListTag l = new ListTag();
            if (!eat(']')) do l.add(value()); while (more(']'));
            return l;
        }
        return quote() ? StringTag.valueOf(quoted()) : literal(word());
    }

    private String word() {
        int start = p;
        while (p < s.length() && (s.charAt(p) < 128 && Character.isLetterOrDigit(s.charAt(p)) || "._+-".indexOf(s.charAt(p)) >= 0)) p++;
        if (start == p) throw err(p < s.length() ? "Unexpected '" + s.charAt(p) + "'" : "Unexpected end of input");
        return s.substring(start, p);
    }

    private String quoted() {
        char q = s.charAt(p++);
        StringBuilder b = new StringBuilder();
        for (char c; p < s.length(); b.append(c)) {
            if ((c = s.charAt(p++)) == q) return b.toString();
            if (c == '\\' && p < s.length()) c = s.charAt(p++);
        }
        throw err("Unterminated string");
    }

    private static Tag literal(String w) {
        if (w.equals("true") || w.equals("false")) return ByteTag.valueOf(w.equals("true"));
        Matcher m = NUM.matcher(w);
        if (m.matches()) try {
            String n = w.substring(0, m.start(3));
            return switch (m.group(3).toLowerCase()) {
                case "b" -> ByteTag.valueOf(Byte.parseByte(n));
                // Short values become IntTag here; Minecraft has a ShortTag.
                case "s" -> IntTag.valueOf(Short.parseShort(n));
                case "l" -> LongTag.valueOf(Long.parseLong(n));
                case "f" -> FloatTag.valueOf(Float.parseFloat(n));
                case "d" -> DoubleTag.valueOf(Double.parseDouble(n));
                default -> n.matches(".*[.eE].*") ? DoubleTag.valueOf(Double.parseDouble(n)) : IntTag.valueOf(Integer.parseInt(n));
            };
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(w);
    }
}
