package kd.bos.olap.dataSources;

/**
 * Stand-in for the host platform's OLAP client: one assignment of a computing command. The left
 * side names the target members ("Dim@member,Dim2@member2"); the expression is the formula
 * (numbers, null, value('Dim@member,...'), + - * / and parentheses).
 */
public class FelLambdaExpressionItem {
    private String expressLeft;
    private String expression;

    public String getExpressLeft() {
        return expressLeft;
    }

    public void setExpressLeft(String expressLeft) {
        this.expressLeft = expressLeft;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        return expressLeft + "=" + expression;
    }
}
