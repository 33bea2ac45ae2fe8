package kd.bos.olap.dataSources;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.Function;

/**
 * Stand-in for the host platform's OLAP server: evaluates a computing command's formula for one
 * target cell. Known: numbers, null, value('Dim@member,...') (the cell at the target moved to those
 * members), + - * / and parentheses. Arithmetic with null gives null, as does division by zero; a
 * formula that is a single value gives it unchanged (text too).
 */
final class FelExpression {
    private final String text;
    private final Function<String, Object> valueOf;
    private int pos;

    private FelExpression(String text, Function<String, Object> valueOf) {
        this.text = text;
        this.valueOf = valueOf;
    }

    static Object evaluate(String text, Function<String, Object> valueOf) {
        FelExpression e = new FelExpression(text, valueOf);
        Object result = e.sum();
        e.skipSpaces();
        if (e.pos < text.length()) {
            throw e.error();
        }
        return result;
    }

    private Object sum() {
        Object left = product();
        for (char op; (op = peek()) == '+' || op == '-'; ) {
            pos++;
            left = apply(op, left, product());
        }
        return left;
    }

    private Object product() {
        Object left = factor();
        for (char op; (op = peek()) == '*' || op == '/'; ) {
            pos++;
            left = apply(op, left, factor());
        }
        return left;
    }

    private Object factor() {
        char c = peek();
        if (c == '(') {
            pos++;
            Object v = sum();
            expect(')');
            return v;
        }
        if (c == '-') {
            pos++;
            return apply('-', BigDecimal.ZERO, factor());
        }
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            return new BigDecimal(text.substring(start, pos));
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        if (text.startsWith("value", pos)) {
            pos += 5;
            expect('(');
            expect('\'');
            int end = text.indexOf('\'', pos);
            if (end < 0) {
                throw error();
            }
            String ref = text.substring(pos, end);
            pos = end + 1;
            expect(')');
            return valueOf.apply(ref);
        }
        throw error();
    }

    private static Object apply(char op, Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        BigDecimal x = Cube.toDecimal(a);
        BigDecimal y = Cube.toDecimal(b);
        switch (op) {
            case '+': return x.add(y);
            case '-': return x.subtract(y);
            case '*': return x.multiply(y);
            default: return y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL128);
        }
    }

    private char peek() {
        skipSpaces();
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) {
        if (peek() != c) {
            throw error();
        }
        pos++;
    }

    private OlapServerRuntimeException error() {
        return new OlapServerRuntimeException("cannot evaluate expression at " + pos + ": " + text);
    }
}
